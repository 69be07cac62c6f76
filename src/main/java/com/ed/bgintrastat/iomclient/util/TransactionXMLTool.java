/*
 * Converts between a transaction DTO and a JDOM Item element. build writes each field as a child
 * element and keeps absent values as empty elements, so the structure that read expects is always
 * present. read parses an Item back, resolving each code through the MainFrame mediator's lookup
 * actions, most of them for the given year. A missing element surfaces as a NullPointerException
 * and a malformed number as a NumberFormatException; read turns both into TransactionXMLException.
 * read ignores the itemNumber, goodsDescription and action elements.
 */
package com.ed.bgintrastat.iomclient.util;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.dto.ProcedureDTO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;
import com.ed.bgintrastat.iomclient.view.MainFrame;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.math.BigDecimal;

import org.jdom.Element;

public class TransactionXMLTool {
    /**
     * count becomes the itemNumber text. An id equal to "INTRANS" suppresses the action element,
     * and id must be non-null. The commodity code and its description must be non-null, since both
     * are dereferenced unconditionally.
     */
    public static Element build(TransactionViewDTO dto, int count, String id) {
        Element item = new Element("Item");

        Element element = new Element("itemNumber");
        element.setText(new Integer(count).toString());
        item.addContent(element);
        
        element = new Element("goodsDescription");
        // The description is reduced by getCommodityCodeDescription before it is written.
        element.setText(getCommodityCodeDescription(dto.getCommodityCode().getDescription()));
        item.addContent(element);
        
        Element cn8 = new Element("CN8");
        element = new Element("CN8Code");
        element.setText(dto.getCommodityCode().getCode());
        cn8.addContent(element);
        item.addContent(cn8);
        
        // Optional values are still written as empty elements. read calls getText on several of
        // them without a null check, so dropping an element would make a built Item unreadable.
        element = new Element("vinNumber");
        if(dto.getVinNumber() != null) {
            element.setText(dto.getVinNumber());
        }
        item.addContent(element);
        
        element = new Element("MSConsDestCode");
        if(dto.getCountryOfDispatch() != null) {
            element.setText(dto.getCountryOfDispatch().getCode());    
        }
        item.addContent(element);
        
        element = new Element("countryOfOriginCode");
        if(dto.getCountryOfOrigin() != null) {
            element.setText(dto.getCountryOfOrigin().getCode());
        }
        item.addContent(element);
        
        element = new Element("nationalityOfTransportVehicle");
        if(dto.getNationalityTransferVehicle() != null) {
            element.setText(dto.getNationalityTransferVehicle().getCode());
        }
        item.addContent(element);
        
        element = new Element("netMass");
        if(dto.getNetMass() != null) {
            element.setText(dto.getNetMass().toString());
        }
        item.addContent(element);
        
        element = new Element("invoicedAmount");
        if(dto.getValueBGN() != null) {
            element.setText(dto.getValueBGN().toString());
        }
        item.addContent(element);
        
        element = new Element("statisticalValue");
        if(dto.getStatValueBGN() != null) {
            element.setText(dto.getStatValueBGN().toString()); 
        }
        item.addContent(element);
        
        element = new Element("supplementaryUnit");
        if(dto.getSuppleUnit() != null) {
            element.setText(dto.getSuppleUnit().toString());
        }
        item.addContent(element);
        
        element = new Element("statisticalProcedureCode");
        if(dto.getProcedure() != null && dto.getProcedure().getCode() != null) {
            element.setText(dto.getProcedure().getCode().toString());
        }
        item.addContent(element);
        
        // The container is always written, but its two children appear only when both codes exist.
        // read resolves the nature only when exactly two children are present.
        Element natureOfTransaction = new Element("NatureOfTransaction");
        if(dto.getNature() != null && dto.getNature().getNotACode() != null &&
            dto.getNature().getNotBCode() != null) {
            element = new Element("natureOfTransactionACode");
            element.setText(dto.getNature().getNotACode());
            natureOfTransaction.addContent(element);
            
            element = new Element("natureOfTransactionBCode");
            // The B code keeps only the text after the first dot: "1.2" gives "2" and "1.2.3"
            // gives "2.3". A code without a dot is written as "0".
            String notB = dto.getNature().getNotBCode().indexOf(".") > -1 ? 
                dto.getNature().getNotBCode().substring(dto.getNature().getNotBCode().indexOf(".")+1, dto.getNature().getNotBCode().length()) : 
                "0"; 
            element.setText(notB);
            natureOfTransaction.addContent(element);
        }
        item.addContent(natureOfTransaction);        
        
        element = new Element("modeOfTransportCode");
        if(dto.getModeOfTransport() != null) {
            element.setText(dto.getModeOfTransport().getCode());
        }
        item.addContent(element);
        
        element = new Element("regionCode");
        if(dto.getRegionOfConsumption() != null) {
            element.setText(dto.getRegionOfConsumption().getCode());
        }
        item.addContent(element);
        
        // The container is always present, and it gets its TODCode child only when a code exists.
        Element deliveryTerms = new Element("DeliveryTerms");
        if(dto.getTermsOfDelivery() != null && dto.getTermsOfDelivery().getCode() != null) {
            element = new Element("TODCode");
            element.setText(dto.getTermsOfDelivery().getCode());
            deliveryTerms.addContent(element);
        }
        item.addContent(deliveryTerms);
        
        if(!id.equals("INTRANS")) {
            element = new Element("action");
            // When isExistsState is false, the export state is added as text; otherwise the action
            // element stays empty.
            if(!dto.isExistsState()) {
                element.addContent(dto.getExportState());           
            }
            item.addContent(element);            
        }

        return item;
    }
    
    /**
     * Lookups that report failure leave the matching field null without any error. Region and
     * delivery term lookups ignore year.
     */
    public static TransactionViewDTO read(MainFrame parent, Element item, int year)
        throws TransactionXMLException {
        TransactionViewDTO dto = new TransactionViewDTO();
        try{                    
            Element cn8 = item.getChild("CN8");
            // If the CN8 element is missing, getChildren throws a NullPointerException, which
            // becomes the generic invalid-file exception.
            if(cn8.getChildren().size() > 0) {
                Element element = cn8.getChild("CN8Code");
                ModelEvent event = parent.getMediator().getFindCommodityCodeByCodeAndYearAction().execute(element.getText(), year);
                if(event.isSuccess()) {
                    CommodityCodeDTO commoDTO = (CommodityCodeDTO)event.getData();                           
                    dto.setCommodityCode(commoDTO);                                                
                }
            }
            
            // Only the procedure, VIN and origin country elements are checked for null. From the
            // destination code onward, a missing element leads to the generic exception.
            Element element = item.getChild("statisticalProcedureCode");            
            if(element != null && !isEmpty(element.getText())) {
                ModelEvent event = parent.getMediator().getFindProcedureByCodeAction().execute(element.getText(), year);
                if(event.isSuccess()) {
                    ProcedureDTO procDTO = (ProcedureDTO)event.getData();
                    dto.setProcedure(procDTO);
                }
            }
            
            element = item.getChild("vinNumber");
            if(element != null && !isEmpty(element.getText())) {
                dto.setVinNumber(element.getText());
            }
            
            element = item.getChild("countryOfOriginCode");
            if(element != null && !isEmpty(element.getText())) {
                ModelEvent event = parent.getMediator().getFindCountryByCodeAction().execute(element.getText(), year);                
                if(event.isSuccess()) {
                    CountryDTO origDTO = (CountryDTO)event.getData();
                    dto.setCountryOfOrigin(origDTO);
                }
            }
            
            element = item.getChild("MSConsDestCode");                         
            if(!isEmpty(element.getText())) {
                ModelEvent event = parent.getMediator().getFindCountryByCodeAction().execute(element.getText(), year);
                if(event.isSuccess()) {
                    CountryDTO destDTO = (CountryDTO)event.getData();
                    dto.setCountryOfDispatch(destDTO);
                }
            }
            
            element = item.getChild("nationalityOfTransportVehicle");
            if(!isEmpty(element.getText())) {
                ModelEvent event = parent.getMediator().getFindCountryByCodeAction().execute(element.getText(), year);
                if(event.isSuccess()) {
                    CountryDTO vehDTO = (CountryDTO)event.getData();
                    dto.setNationalityTransferVehicle(vehDTO);
                }
            }
            
            element = item.getChild("netMass");
            if(!isEmpty(element.getText())) {

                try {
                    // The text goes to BigDecimal untrimmed, so " 12.5" fails even though isEmpty
                    // accepted it. A parse failure reports "NetMass".
                    dto.setNetMass(new BigDecimal(element.getText()));
                } catch(NumberFormatException e) {
                    throw new TransactionXMLException("NetMass");
                }
            }
            
            element = item.getChild("supplementaryUnit");
            if(!isEmpty(element.getText())) {
                try {
                    dto.setSuppleUnit(new BigDecimal(element.getText()));
                } catch(NumberFormatException e) {
                    throw new TransactionXMLException("SuppleTypeUnit");
                }
            }
            
            element = item.getChild("invoicedAmount");
            if(!isEmpty(element.getText())) {
                try {
                    // Amounts must be whole numbers: "100" parses, but "100.50" or " 100" throws,
                    // and the error reports "ValueBGN".
                    dto.setValueBGN(new Integer(element.getText()));
                } catch(NumberFormatException e) {
                    throw new TransactionXMLException("ValueBGN");
                }
            }
            
            element = item.getChild("statisticalValue");
            if(!isEmpty(element.getText())) {
                try {
                    dto.setStatValueBGN(new Integer(element.getText()));
                } catch(NumberFormatException e) {
                    throw new TransactionXMLException("StatValueBGN");
                }
            }
            
            element = item.getChild("modeOfTransportCode");
            if(!isEmpty(element.getText())) {
                ModelEvent event = parent.getMediator().getFindTransportTypeByCodeAction().execute(element.getText(), year);
                if(event.isSuccess()) {
                    TransportTypeDTO transDTO = (TransportTypeDTO)event.getData();
                    dto.setModeOfTransport(transDTO);
                }
            }
            
            element = item.getChild("regionCode");           
            if(!isEmpty(element.getText())) {
                ModelEvent event = parent.getMediator().getFindRegionByCodeAction().execute(element.getText());
                if(event.isSuccess()) {
                    RegionDTO regionDTO = (RegionDTO)event.getData();
                    dto.setRegionOfConsumption(regionDTO);
                }
            }
            
            Element deliveryTerms = item.getChild("DeliveryTerms");
            if(deliveryTerms.getChildren().size() > 0) {
                element = deliveryTerms.getChild("TODCode");
                // Any child inside DeliveryTerms is taken to mean TODCode. If the child has
                // another name, getChild returns null and getText then throws the
                // NullPointerException that becomes the generic exception.
                ModelEvent event = parent.getMediator().getFindDeliveryTermsByCodeAction().execute(element.getText());
                if(event.isSuccess()) {
                    DeliveryTermDTO delDTO = (DeliveryTermDTO)event.getData();
                    dto.setTermsOfDelivery(delDTO);
                }
            }
            
            Element natureOfTransaction = item.getChild("NatureOfTransaction");
            // The B code is passed as written, so an Item from build supplies only the part after
            // the dot, for example "2".
            if(natureOfTransaction.getChildren().size() == 2) {
                element = natureOfTransaction.getChild("natureOfTransactionACode");
                String a = element.getText();
                element = natureOfTransaction.getChild("natureOfTransactionBCode");
                String b = element.getText();
                ModelEvent event = parent.getMediator().getFindNatureByCodeAction().execute(a, b, year);
                if(event.isSuccess()) {
                    NotANotBDTO notDTO = (NotANotBDTO)event.getData();
                    dto.setNature(notDTO);
                }
            }
                          
            return dto;   
        } catch(NullPointerException e) {
            e.printStackTrace();
            throw new TransactionXMLException();
        }                        
    }
    
    /**
     * Removes "<BR>" and keeps the text after the last "- ". For example, "Animals<BR>- - Horses"
     * becomes "Animals- - Horses", then "Horses". A null value throws.
     */
    private static String getCommodityCodeDescription(String value) {
        String descr = value.toString().replaceAll("<BR>","");
        int    index;
        if ( ( index = descr.lastIndexOf("- ")) > -1 ) {
            descr = descr.substring(index+2);
        }
        
        return descr;
    }
    
    /**
     * Null or whitespace-only text counts as empty, so " " is treated like a missing value.
     */
    private static boolean isEmpty(String text) {
        boolean result = true;
        if(text != null && text.trim().length() > 0) {
            result = false;
        }
        return result;
    }
    
}
