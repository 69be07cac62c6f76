/*
 * J8 prepare and export an envelope: a MONTH arrivals ledger saved as TransactionPanel saves it is
 * opened in ExportEnvelopePanel as MainFrame opens it after a save; export generates its REGULAR
 * declaration, writes one INSTAT envelope with that declaration and its items, and records it.
 * Uses operator 1, ARRIVAL, September 2025.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;
import com.ed.bgintrastat.iomclient.util.Constants;

import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExportEnvelopeTest extends DatabaseTestBase {

    @Test(timeout = 120000)
    public void exportWritesAndRecordsTheRegularDeclarationWithItsItems() throws Exception {
        final Integer ledgerId = saveArrivalLedger(2025, Calendar.SEPTEMBER);
        FutureTask<MainFrame> frameTask = StartTest.later(() -> new MainFrame(mediator));
        StartTest.submit(StartTest.find(LoginDialog.class), "admin", "admin");
        final MainFrame frame = frameTask.get(30, TimeUnit.SECONDS);
        final OperatorResultDTO operator = new OperatorResultDTO();
        operator.setId(Constants.DEFAULT_OPERATOR_ID);
        final ExportEnvelopePanel panel = StartTest.onEdt(() -> {
            ExportEnvelopePanel p = new ExportEnvelopePanel(frame, null, null);
            p.initData(Calendar.SEPTEMBER, 2025, "ARRIVAL", operator);
            return p;
        });

        FutureTask<Object> export = StartTest.later(() -> {
            panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "EXPORT_ACTION"));
            return null;
        });
        assertEquals(mediator.getBundle().getString("question.generate.declaration"),
                StartTest.answer(JOptionPane.YES_OPTION).getMessage());
        final JFileChooser chooser = StartTest.find(JFileChooser.class);
        File file = chooser.getSelectedFile();
        StartTest.onEdt(() -> {
            chooser.approveSelection();
            return null;
        });
        assertEquals(mediator.getBundle().getString("envelope.exportok"),
                StartTest.answer(JOptionPane.OK_OPTION).getMessage());
        export.get(30, TimeUnit.SECONDS);
        StartTest.onEdt(() -> {
            frame.dispose();
            return null;
        });

        Integer regularId = new DeclarationDAO().selectExportById(ledgerId).getRegularId();
        assertEquals(folder.getCanonicalFile(), file.getParentFile().getCanonicalFile());
        Element envelope = new SAXBuilder().build(file).getRootElement().getChild("Envelope");
        List<?> declarations = envelope.getChildren("Declaration");
        assertEquals(1, declarations.size());
        Element declaration = (Element) declarations.get(0);
        assertEquals("REGULAR", declaration.getChildText("Function"));
        assertEquals(regularId.toString(), declaration.getChildText("declarationId"));
        assertEquals(2, declaration.getChildren("Item").size());
        assertEquals(Boolean.TRUE, mediator.getExistsEnvelopeAction().execute(regularId).getData());
    }

    /** Saves a MONTH arrivals ledger of operator 1 with two items, as TransactionPanel builds it. */
    static Integer saveArrivalLedger(int year, int month) {
        DeclarationDTO declaration = new DeclarationDTO();
        declaration.setIsdCreatedForISOId(Constants.DEFAULT_OPERATOR_ID);
        declaration.setRefPeriod(new GregorianCalendar(year, month, 1).getTime());
        declaration.setCreationDate(new Date());
        declaration.setFunc("MONTH");
        declaration.setFlow("ARRIVAL");
        declaration.setCurrencyCode("BGN");
        List<TransactionViewDTO> items = new ArrayList<TransactionViewDTO>();
        items.add(item(1, 3, 100));
        items.add(item(2, 103, 250));
        declaration.setTransactions(items);
        declaration.setTotalInvAmount(new BigDecimal(350));
        declaration.setTotalStatValue(new BigDecimal(350));
        declaration.setTotalNetMass(new BigDecimal(35));
        declaration.setTotalNumLines(2);
        declaration.setTotalNumDetailLines(2);
        assertTrue(mediator.getSaveDeclarationAction().execute("WRITE_NEW_MODE", declaration).isSuccess());
        return declaration.getId();
    }

    /** A NEW row with 2025 reference ids: DE, EXW, road, nature 1.1, Sofia. */
    private static TransactionViewDTO item(int number, int commodityId, int value) {
        TransactionViewDTO t = new TransactionViewDTO();
        t.setState(TransactionViewDTO.State.NEW);
        t.setNumberInDeclaration(number);
        CommodityCodeDTO commodity = new CommodityCodeDTO();
        commodity.setId(commodityId);
        t.setCommodityCode(commodity);
        CountryDTO country = new CountryDTO();
        country.setId(6);
        t.setCountryOfDispatch(country);
        t.setCountryOfOrigin(country);
        DeliveryTermDTO terms = new DeliveryTermDTO();
        terms.setId(1);
        t.setTermsOfDelivery(terms);
        TransportTypeDTO transport = new TransportTypeDTO();
        transport.setId(3);
        t.setModeOfTransport(transport);
        NotANotBDTO nature = new NotANotBDTO();
        nature.setNotAId(1);
        nature.setNotBId(1);
        t.setNature(nature);
        RegionDTO region = new RegionDTO();
        region.setId(22);
        t.setRegionOfConsumption(region);
        t.setNetMass(new BigDecimal(value / 10));
        t.setValueBGN(value);
        t.setStatValueBGN(value);
        return t;
    }
}
