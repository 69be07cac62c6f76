/*
 * Thresholds and the commodity import as MainFrame opens them from File -> Load. ThresholdPanel
 * (thresholds): a value edited in the table for next year and saved with the panel's save button is
 * stored for that year (restored afterwards). LoadCommodityCodePanel with ImportCommoditiesAction
 * (commodity codes): a small .xls in the layout the action reads, chosen with Browse, is imported
 * into a year without codes (current year + 3, the chooser's last year, which no other test uses);
 * importing again into that year, now holding codes, asks first, and No leaves its codes as they
 * are.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO;
import com.ed.bgintrastat.iomclient.dto.ComplianceDTO;
import com.ed.bgintrastat.iomclient.dto.ThresholdDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;
import com.toedter.calendar.JYearChooser;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThresholdAndImportTest extends DatabaseTestBase {

    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test(timeout = 120000)
    public void thresholdChangedInThePanelIsSavedForItsYear() throws Exception {
        final ThresholdDTO old = threshold(YEAR + 1, "arrivals-exemption");
        final MainFrame frame = Fixtures.frame(mediator);
        try {
            // opening loads the current year and says so, as does picking next year
            FutureTask<Object> open = StartTest.later(Fixtures.call(frame.thresholdMenuItem));
            StartTest.answer(JOptionPane.OK_OPTION);
            open.get(30, TimeUnit.SECONDS);
            final ThresholdPanel panel = Fixtures.in(frame, ThresholdPanel.class);
            FutureTask<Object> pick = StartTest.later(() -> {
                Fixtures.in(panel, JComboBox.class).setSelectedItem(YEAR + 1);
                return null;
            });
            StartTest.answer(JOptionPane.OK_OPTION);
            pick.get(30, TimeUnit.SECONDS);

            StartTest.onEdt(() -> {
                JTable table = Fixtures.in(panel, JTable.class);
                table.editCellAt(0, 1); // arrivals, exemption
                ((JTextField) table.getEditorComponent()).setText(String.valueOf(old.getValue() + 1000));
                table.getCellEditor().stopCellEditing();
                for (Component c : StartTest.components(panel)) {
                    if (c instanceof JButton && text("common.save").equals(((JButton) c).getToolTipText())) {
                        ((JButton) c).doClick();
                        return null;
                    }
                }
                throw new AssertionError("no save button");
            });
            assertEquals(old.getValue() + 1000, threshold(YEAR + 1, "arrivals-exemption").getValue().intValue());
        } finally {
            mediator.getSaveThresholdAction().execute(old);
            Fixtures.dispose(frame);
        }
    }

    @Test(timeout = 120000)
    public void spreadsheetImportFillsAnEmptyYearAndAsksBeforeReplacingCodes() throws Exception {
        final int year = YEAR + 3;
        final File file = new File(folder, "codes.xls");
        writeCodes(file, "9901 10 10", "9901 10 90");
        final MainFrame frame = Fixtures.frame(mediator);
        try {
            Fixtures.click(frame.commodityMenuItem);
            final LoadCommodityCodePanel panel = Fixtures.in(frame, LoadCommodityCodePanel.class);
            final AbstractButton importButton = Fixtures.button(panel, "commodity.import");
            FutureTask<Object> browse = StartTest.later(Fixtures.call(Fixtures.button(panel, "commodity.browse")));
            Fixtures.choose(file);
            browse.get(30, TimeUnit.SECONDS);

            // no codes for the year yet: the import runs without a question
            StartTest.onEdt(() -> {
                Fixtures.in(panel, JYearChooser.class).setYear(year);
                importButton.doClick();
                return null;
            });
            assertEquals(text("import.success"), StartTest.answer(JOptionPane.OK_OPTION).getMessage());
            List<String> imported = codes(year);
            assertEquals(Arrays.asList("99011010 - - Малки p/st", "99011090 - - Други -"), imported);

            // the year has codes now: another file at the same path is imported only on Yes
            writeCodes(file, "9902 10 10", "9902 10 90");
            FutureTask<Object> again = StartTest.later(Fixtures.call(importButton));
            JOptionPane question = StartTest.find(JOptionPane.class);
            assertEquals(imported, codes(year));
            StartTest.answer(JOptionPane.NO_OPTION);
            again.get(30, TimeUnit.SECONDS);
            assertEquals(MessageFormat.format(text("commodity.exists"), String.valueOf(year)), question.getMessage());
            assertTrue("no import started", StartTest.onEdt(importButton::isEnabled));
            assertEquals(imported, codes(year));
        } finally {
            Fixtures.dispose(frame);
        }
    }

    /** Two title rows, then code, description and supplementary unit per row, as the CN file. */
    private static void writeCodes(File file, String first, String second) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        String[][] rows = {{"КН", "", ""}, {"Код", "Описание", "ДМЕ"},
            {first.substring(0, 4), "Тестови стоки", ""}, {first.substring(0, 7), "- Тестови уреди", ""},
            {first, "- - Малки", "p/st"}, {second, "- - Други", "-"}};
        for (int i = 0; i < rows.length; i++) {
            HSSFRow row = sheet.createRow(i);
            for (int j = 0; j < 3; j++) {
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
    }

    /** The 8-digit codes of the year as the commodity search lists them for "*". */
    private static List<String> codes(int year) {
        CommodityCodeSearchCriteriaDTO criteria = new CommodityCodeSearchCriteriaDTO();
        criteria.setYear(year);
        criteria.setValue("*");
        ModelEvent event = mediator.getCommodityCodeSearchAction().execute(criteria);
        assertTrue(event.isSuccess());
        List<String> codes = new ArrayList<String>();
        for (CommodityCodeDTO dto : (List<CommodityCodeDTO>) event.getData()) {
            codes.add(dto.getCode() + " " + dto.getDescription() + " " + dto.getSupplementaryUnit());
        }
        return codes;
    }

    private static ThresholdDTO threshold(int year, String name) {
        ModelEvent event = mediator.getThresholdListAction().execute(year);
        assertTrue(event.isSuccess());
        for (ThresholdDTO t : ((ComplianceDTO) event.getData()).getThresholds()) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        throw new AssertionError("no " + name + " for " + year);
    }

}
