/*
 * Reads an INSRES XML result file and turns each Declaration element into a ResultDTO carrying the
 * envelope's date and party. Declarations whose protocol number is already stored for that year
 * are left out of the returned list. Each declaration is also compared with the stored declaration
 * that has the same id. A missing declaration, or a differing flow or reference period, marks the
 * event SEVERE while the list is still returned. Numeric fields that fail to parse set ERROR and
 * have their names recorded.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dao.InsresDAO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationErrorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorIdentifierDTO;
import com.ed.bgintrastat.iomclient.dto.ResultDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionErrorDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ImportResultsAction implements ModelAction {
    /**
     * Returned as event data with SEVERE status when the root element is not INSRES, so the caller
     * can tell this case apart from a database or parse failure.
     */
    public static final Integer INVALID_FILE_ERROR = new Integer(0);
    /**
     * Returned the same way when a Declaration's statusReceived is not A, B or C.
     */
    public static final Integer INVALID_STATUS_ERROR = new Integer(-1);

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        File file = (File) input[0];
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs of the imported file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            Document doc = builder.build(file);
            Element root = doc.getRootElement();
            // This check runs before any database access, so a file of the wrong kind changes
            // nothing.
            if (!root.getName().equals("INSRES")) {
                event.setStatus(ModelEvent.Status.SEVERE);
                event.setData(INVALID_FILE_ERROR);
                return event;
            }
            Element envelope = root.getChild("Envelope");
            // The date and party are read once from the envelope and shared by every result.
            Date date = readDate(envelope);
            OperatorIdentifierDTO party = readParty(envelope);
            List<ResultDTO> rs = new ArrayList<ResultDTO>();
            List<Element> elements = envelope.getChildren();
            InsresDAO insresDAO = new InsresDAO();
            boolean mismatch = false;
            for (Element el : elements) {
                if (el.getName().equals("Declaration")) {
                    // One bad status ends the whole import: results gathered so far are dropped,
                    // and only the error code is returned.
                    if (!isValidStatus(el)) {
                        event.setStatus(ModelEvent.Status.SEVERE);
                        event.setData(INVALID_STATUS_ERROR);
                        return event;
                    }
                    DeclarationErrorDTO declare = null;
                    declare = readDeclaration(el, event);
                    ResultDTO result = new ResultDTO();
                    result.setDate(date);
                    result.setParty(party);
                    result.setDeclaration(declare);
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(date);
                    // The year of the envelope date limits the protocol-number lookup.
                    int year = calendar.get(Calendar.YEAR);
                    ResultDTO existingProtocol =
                        insresDAO.selectByDeclarationProtocolNumber(declare.getProtocolNumber(),
                                                                    year);
                    // Only declarations with no stored result for this protocol number and year
                    // are returned; ones already imported are skipped without any message.
                    if (existingProtocol == null ||
                        existingProtocol.getId() == null) {
                        rs.add(result);
                    }
                    // The stored-declaration check also runs for skipped declarations, and the
                    // loop continues after a mismatch.
                    DeclarationDAO declDAO = new DeclarationDAO();
                    DeclarationDTO declaration =
                        declDAO.selectById(declare.getId());
                    if (declaration == null ||
                        !declare.getFlow().equals(declaration.getFlow()) ||
                        !declare.getRefPeriod().equals(declaration.getRefPeriod())) {
                        event.setStatus(ModelEvent.Status.SEVERE);
                        mismatch = true;
                    }
                }
            }
            if (mismatch)
                event.setStatus(ModelEvent.Status.SEVERE);
            event.setData(rs);
            return event;
        } catch (SQLException ex) {
            // On a database, XML or I/O failure, the event gets SEVERE status and no data.
            event.setStatus(ModelEvent.Status.SEVERE);
            Logger.getLogger(ImportResultsAction.class.getName()).log(Level.SEVERE,
                                                                      null,
                                                                      ex);
        } catch (JDOMException e) {
            event.setStatus(ModelEvent.Status.SEVERE);
            Logger.getLogger(
                    getClass().getName()).log(Level.SEVERE, e.getMessage());
        } catch (IOException e) {
            event.setStatus(ModelEvent.Status.SEVERE);
            Logger.getLogger(
                    getClass().getName()).log(Level.SEVERE, e.getMessage());
        }
        return event;
    }

    private Date readDate(Element envelope) {

        Element dateTime = envelope.getChild("DateTime");
        // The date text is split as year-month-day and the time text as hour:minute:second. The
        // month is reduced by 1 because Calendar months start at 0.
        String[] d = dateTime.getChild("date").getText().split("-");
        String[] t = dateTime.getChild("time").getText().split(":");
        GregorianCalendar cal =
            new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1]) -
                                  1, Integer.parseInt(d[2]),
                                  Integer.parseInt(t[0]),
                                  Integer.parseInt(t[1]),
                                  Integer.parseInt(t[2]));
        return cal.getTime();
    }

    private OperatorIdentifierDTO readParty(Element envelope) {
        Element party = envelope.getChild("Party");
        // The party id is stored as the Bulstat and its type as the code type.
        String id = party.getChild("partyId").getText();
        String type = party.getChild("partyIdType").getText();
        OperatorIdentifierDTO dto = new OperatorIdentifierDTO();
        dto.setBulstat(id);
        dto.setCodeType(type);
        return dto;
    }

    private boolean isOptionalAvailable(String text) {
        // Optional text elements count as present only when they are non-null and non-empty.
        return text != null && text.length() > 0;
    }

    private DeclarationErrorDTO readDeclaration(Element declaration,
                                                ModelEvent event) {
        // Collects the names of fields whose numbers fail to parse. The event receives this list
        // only when declarationErrorCode has text; because it is the same list object, names added
        // later still show up there.
        List<String> messages = new ArrayList<String>();
        DeclarationErrorDTO dto = new DeclarationErrorDTO();
        dto.setActionCode(declaration.getChild("declarationActionCode").getText());
        dto.setComment(declaration.getChild("declarationComment").getText());
        boolean available =
            isOptionalAvailable(declaration.getChild("declarationErrorCode").getText());
        if (available) {
            try {
                dto.setErrorCode(new Integer(declaration.getChild("declarationErrorCode").getText()));
            } catch (NumberFormatException e) {
                event.setStatus(ModelEvent.Status.ERROR);
                messages.add("declarationErrorCode");
            }
            event.setMessages(messages);
        }
        String aflow = declaration.getChild("flowCode").getText();
        // Flow code A maps to ARRIVAL and D maps to DISPATCH; any other code leaves the flow
        // unset.
        if (aflow.equals("A"))
            dto.setFlow("ARRIVAL");
        else if (aflow.equals("D"))
            dto.setFlow("DISPATCH");
        try {
            dto.setId(new Integer(declaration.getChild("declarationId").getText()));
        } catch (NumberFormatException ex) {
            // A numeric failure does not stop parsing. Each one sets ERROR and records the field
            // name, and the remaining fields are still read.
            event.setStatus(ModelEvent.Status.ERROR);
            messages.add("declarationId");
        }
        // Late is true only when the text is exactly "1".
        dto.setLate(declaration.getChild("lateIndicator").getText().equals("1"));
        try {
            dto.setLines(new Integer(declaration.getChild("rTotalNumberLines").getText()));
        } catch (NumberFormatException ex) {
            event.setStatus(ModelEvent.Status.ERROR);
            messages.add("rTotalNumberLines");
        }
        try {
            dto.setNetMass(new BigDecimal(declaration.getChild("rTotalNetMass").getText()));
        } catch (NumberFormatException ex) {
            event.setStatus(ModelEvent.Status.ERROR);
            messages.add("rTotalNetMass");
        }
        dto.setPsiid(declaration.getChild("PSIId").getText());
        available =
                isOptionalAvailable(declaration.getChild("PSIIdType").getText());
        if (available)
            dto.setPsiidType(declaration.getChild("PSIIdType").getText());
        available =
                isOptionalAvailable(declaration.getChild("protocolNo").getText());
        if (available)
            dto.setProtocolNumber(declaration.getChild("protocolNo").getText());
        dto.setStatus(declaration.getChild("statusReceived").getText());
        String[] d =
            declaration.getChild("referencePeriod").getText().split("-");
        // referencePeriod is given as year-month and becomes the first day of that month; execute
        // compares it with the stored declaration's reference period.
        GregorianCalendar cal =
            new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1]) -
                                  1, 1);
        dto.setRefPeriod(cal.getTime());
        try {
            dto.setStatValue(new BigDecimal(declaration.getChild("rTotalStatisticalValue").getText()));
        } catch (NumberFormatException ex) {
            event.setStatus(ModelEvent.Status.ERROR);
            messages.add("rTotalStatisticalValue");
        }
        try {
            dto.setValue(new BigDecimal(declaration.getChild("rTotalInvoicedAmount").getText()));
        } catch (NumberFormatException ex) {
            event.setStatus(ModelEvent.Status.ERROR);
            messages.add("rTotalInvoicedAmount");
        }
        List<Element> elements = declaration.getChildren();
        for (Element el : elements) {
            // Every Item child with a parsable itemNumber becomes a transaction error, in document order.
            if (el.getName().equals("Item")) {
                try {
                    dto.getTransactionErrors().add(readItem(el));
                } catch (NumberFormatException ex) {
                    event.setStatus(ModelEvent.Status.ERROR);
                    messages.add("itemNumber");
                }
            }
        }
        return dto;
    }

    private boolean isValidStatus(Element declaration) {
        String status = declaration.getChild("statusReceived").getText();
        // Only the status codes A, B and C are accepted.
        if (!(status.equals("A") || status.equals("B") || status.equals("C")))
            return false;
        return true;
    }

    private TransactionErrorDTO readItem(Element item) {
        TransactionErrorDTO dto = new TransactionErrorDTO();
        Element element = item.getChild("itemNumber");
        // itemNumber is parsed as an Integer; the other item fields are kept as text.
        dto.setNumber(new Integer(element.getText().toString()));
        element = item.getChild("itemErrorCode");
        dto.setCode(element.getText());
        element = item.getChild("itemErrorType");
        dto.setType(element.getText());
        element = item.getChild("itemComment");
        dto.setComment(element.getText());
        return dto;
    }
}
