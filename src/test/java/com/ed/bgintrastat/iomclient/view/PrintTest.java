/*
 * Printing: PrintDAO.runReport, as the ready-declaration and ledger screens call it,
 * compiles and fills the brief (type 1) and full (type 2) regular arrival forms of a generated
 * REGULAR declaration and the arrival ledger (type 9) of its MONTH ledger, and shows them in
 * IOMJasperViewer; each shown report lists both items. Uses operator 1, ARRIVAL, August 2026.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.dao.PrintDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.util.Constants;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class PrintTest extends DatabaseTestBase {

    @Test(timeout = 180000)
    public void briefFullAndLedgerFillWithTheItems() throws Exception {
        TransactionViewDTO meat = Fixtures.item(100, "10");
        meat.setCommodityCode(new CommodityCodeDTO(1003)); // 02013000 of 2026
        Integer ledgerId = Fixtures.saveMonth(mediator, Fixtures.month(Constants.DEFAULT_OPERATOR_ID,
                2026, Calendar.AUGUST, "ARRIVAL", meat, Fixtures.item(250, "25"))).getId();
        assertTrue(mediator.getGenerateRegularAction().execute(ledgerId).isSuccess());
        Integer regularId = new DeclarationDAO().selectExportById(ledgerId).getRegularId();

        assertItems(print(regularId, Constants.BRIEF_REGULAR_ARRIVAL_REPORT));
        assertItems(print(regularId, Constants.FULL_REGULAR_ARRIVAL_REPORT));
        assertItems(print(ledgerId, Constants.LEDGER_ARRIVAL_REPORT));
    }

    /** Runs the report and takes the filled print from the viewer window it opens (the viewer
     * keeps it in a protected field). */
    private static String print(int id, int type) throws Exception {
        new PrintDAO().runReport(id, type, 2026);
        final JRViewer viewer = StartTest.find(JRViewer.class);
        StringBuilder text = new StringBuilder();
        Field context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        JasperPrint print = ((JRViewerController) context.get(viewer)).getJasperPrint();
        for (JRPrintPage page : print.getPages()) {
            collect(page.getElements(), text);
        }
        StartTest.onEdt(() -> {
            SwingUtilities.getWindowAncestor(viewer).dispose();
            return null;
        });
        return text.toString();
    }

    private static void collect(List<JRPrintElement> elements, StringBuilder text) {
        for (JRPrintElement e : elements) {
            if (e instanceof JRPrintText) {
                text.append(((JRPrintText) e).getFullText()).append('\n');
            } else if (e instanceof JRPrintFrame) {
                collect(((JRPrintFrame) e).getElements(), text);
            }
        }
    }

    private static void assertItems(String text) {
        assertTrue(text, text.contains("02013000"));
        assertTrue(text, text.contains("84713000"));
    }
}
