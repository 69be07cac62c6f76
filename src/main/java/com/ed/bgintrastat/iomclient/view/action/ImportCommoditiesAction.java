/*
 * Replaces the active commodity codes of a year with codes read from the first sheet of an HSSF
 * workbook. execute parses the whole file first. Only if parsing succeeds does it mark every
 * active code of that year inactive, then insert each parsed code while writing progress
 * percentages to the shared status panel. parseFile walks the rows, keeps rows that have a code as
 * DTOs, and treats rows with a blank code column as headings whose text is put in front of the
 * descriptions of deeper rows below them.
 */
package com.ed.bgintrastat.iomclient.view.action;

import com.ed.bgintrastat.iomclient.dao.CommodityCodeDAO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.view.lib.JXStatusPanel;
import com.ed.bgintrastat.iomclient.view.lib.ModelAction;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ImportCommoditiesAction implements ModelAction {

    @Override
    public ModelEvent execute(Object... input) {
        ModelEvent event = new ModelEvent();
        File file = (File) input[0];
        Integer year = (Integer) input[1];
        // The inputs are the workbook file, the year, and the bundle that supplies the wait text
        // shown on the status panel.
        ResourceBundle bundle = (ResourceBundle) input[2];
        JXStatusPanel.writeMessage(bundle.getString("common.wait"));
        List<CommodityCodeDTO> codes = null;
        try {
            // The file is parsed in full before any database change, so a file that cannot be read
            // leaves the existing codes untouched.
            codes = parseFile(file, year);
        } catch (Exception ex) {
            Logger.getLogger(
                    getClass().getName()).log(Level.SEVERE, ex.getMessage());
            event.setStatus(ModelEvent.Status.SEVERE);
            JXStatusPanel.writeMessage("");
        }
        // When parsing threw, the status was set to SEVERE above and this block is skipped, so
        // codes is read only after a parse that did not throw.
        if (event.isSuccess()) {
            CommodityCodeDAO dao = new CommodityCodeDAO();
            List<CommodityCodeDTO> existingActive =
                dao.selectAllForYear(year, true);
            // Deactivate all active codes.
            for (CommodityCodeDTO cc : existingActive) {
                // Each failed update is logged and marked SEVERE, but the loop goes on, and the
                // new codes are still written afterwards.
                try {
                    cc.setActive(Boolean.FALSE);
                    dao.writeUpdateCommodity(cc);
                } catch (SQLException ex) {
                    Logger.getLogger(
                            getClass().getName()).log(Level.SEVERE,
                                                      ex.getMessage());
                    event.setStatus(ModelEvent.Status.SEVERE);
                } finally {
                    JXStatusPanel.writeMessage("");
                }
            }
            // Write new codes.
            int count = 0;
            int total = codes.size();
            int progress = 0;
            // -11 can never equal a computed percentage, which runs from 0 to 100, so the first
            // code always writes a message.
            int previous = -11;
            for (CommodityCodeDTO newcc : codes) {
                try {
                    count++;
                    // This is the integer percentage of codes handled so far. For example, with
                    // 200 codes the first gives 0 and the second gives 1, and the panel is
                    // rewritten only when the value changes.
                    progress = (int) (((double) count / (double) total) * 100);
                    if (progress != previous) {
                        JXStatusPanel.writeMessage(bundle.getString("common.wait") +
                                                   " " + progress + "%");
                        previous = progress;
                    }
                    // Codes whose value is null still count toward progress but are not written.
                    if (newcc.getCode() != null)
                        dao.writeNewCommodity(newcc);
                } catch (Exception ex) {
                    Logger.getLogger(
                            getClass().getName()).log(Level.SEVERE,
                                                      ex.getMessage());
                    // A failed insert marks SEVERE, but the remaining codes are still tried.
                    event.setStatus(ModelEvent.Status.SEVERE);
                    JXStatusPanel.writeMessage("");
                }
            }
            // Clears the panel once every write has been tried.
            JXStatusPanel.writeMessage("");
        }
        return event;
    }

    /** Keeps only the digits of the given string.
     */
    private String process(String s) {
        // Each character is compared with the ten characters '0' to '9'. A match sets flag and the
        // character is kept, then flag is reset for the next character; for example, "12 34.5"
        // becomes "12345".
        StringBuffer out = new StringBuffer();

        int flag = 0;

        for (int i = 0; i < s.length(); i++) {
            for (int j = 0; j < 10; j++) {
                if (s.charAt(i) ==
                    (new Integer(j).toString()).charAt(0))
                    flag = 1;
            }
            if (flag == 1) {
                out.append(s.charAt(i));
            }
            flag = 0;
        }
        return out.toString();
    }

    private List<CommodityCodeDTO> parseFile(File file, int year) throws Exception {
        // First day of the year
        Calendar cal = new GregorianCalendar(year, 0, 1);
        List codes = new ArrayList();
        try {
            // get the file path, name
            String filePath = file.toString();
            // start reading the file by POI

            InputStream myxls = new FileInputStream(filePath);

            HSSFWorkbook wb = new HSSFWorkbook(myxls);
            HSSFSheet sheet = wb.getSheetAt(0);
            int count = 0;
            int flag = 0;
            String code = "";
            String description = "";
            String su = "";
            // The holder arrays are indexed by sheet row. For each heading row they keep its
            // description and dash count; other rows hold "" and 0.
            int rows = sheet.getLastRowNum() + 1;
            String[] stringHolder = new String[rows];
            Integer[] countHolder = new Integer[rows];
            String temp = new String();
            for (int i = 0; i < rows; i++) {
                stringHolder[i] = "";
                countHolder[i] = (new Integer(0));
            }
            String valueString = "";
            long valueNumeric = 0;

            // Reading starts at row index 2, so the first two rows are never parsed, and only
            // columns 0 to 2 (code, description, supplementary unit) are read.
            for (int i = 2; i < rows; i++) {
                HSSFRow row = sheet.getRow(i);
                if (row == null)
                    continue;
                for (int j = 0; j < 3; j++) { // j< # of columns
                    HSSFCell cell = row.getCell((short) j);

                    if (cell == null) {
                        valueString = "";
                    } else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                        valueString = cell.getStringCellValue();
                    } else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
                        valueNumeric =
                                (long) cell.getNumericCellValue(); // casting to long because we want it without fractions
                        valueString = Long.toString(valueNumeric); // convert to string
                    } else {
                        valueString = "";
                    }


                    if (j == 0 && valueString.length() == 0) {
                        /*	The first column is a list of numbers which are usually just one 4 or 6 digit numbers.
                         * Here we handle those comparisons in a primitive way.
                         * When the method reaches the column 0 and the cell is blank then we know that
                         * the description in column 1 will be recorded as full code.
                         * Notice that the dash count has been alredy counted for each of the next rows
                         */
                        flag = 1;
                    } else if (j == 0 && valueString.length() > 0) {
                        // keep only the digits of the code
                        valueString = process(valueString);
                    }
                    // The dash level is the index of the last dash in the leading run of dashes
                    // and spaces, / 2 + 1, which assumes dashes separated
                    // by single spaces. "- - x" gives 2/2+1 = 2 and "- x" gives 1. Text with no
                    // dash also gives 1, because -1/2 truncates to 0.
                    if (j == 1) {
                        // count the actual dashes in the string and record number of dashes
                        int lead = 0;
                        while (lead < valueString.length() &&
                               (valueString.charAt(lead) == '-' || valueString.charAt(lead) == ' '))
                            lead++;
                        count = (valueString.lastIndexOf('-', lead - 1)) / 2 + 1;
                        // Only heading rows are stored, so only they can later be put in front of
                        // another row's description.
                        if (flag == 1) {
                            countHolder[i] =
                                    new Integer(count); // save the dash count for i-th row
                            stringHolder[i] =
                                    valueString; // save the description part for i-th row in case that it need to be part of another description

                        }
                        // The scan goes upward from the row above. It first looks for the nearest
                        // stored heading exactly one level shallower, then for further headings
                        // each one level shallower again, and builds temp outermost first. For
                        // example, at level 3, with a level-2 heading at row 8 and a level-1
                        // heading at row 5, temp becomes row 5 + "<BR>" + row 8.
                        int tempcounter = 0;
                        for (int k = i - 1; k > -1; k--) {
                            /* At this point we assume that we have just encountered a row with a new description.
                             * This new description can be either some additional description of the same code,
                             * or a completely new code. Anyway we need to store find all the additional description for
                             * the particular code we have in row i. Notice that the Nth row of the CN Annex 1 descriptions
                             * are full description of what is in the N.M row [there may be no im between], or a additional
                             * description of the next row
                             * */
                            if (count > countHolder[k] &&
                                !stringHolder[k].equals("")) {
                                if (temp.equals("") &&
                                    countHolder[k] == count - 1) {
                                    /* Here we have encountered an additional description for the new code we know is in the row i
                                     */
                                    temp = stringHolder[k];
                                    tempcounter = countHolder[k] - 1;
                                } else if (!temp.equals("") &&
                                           countHolder[k] == tempcounter) {
                                    /* We think that there might be a case where we can have multiple concutive rows
                                     * that are additional description for the next row
                                     * */
                                    temp = stringHolder[k] + "<BR>" + temp;
                                    tempcounter--;
                                }
                            } else if (count <= countHolder[k]) {
                                // Since we have already fallen into the case above, we do no longer need
                                // to look at whitespace lines up in the sheet.
                                // Consequently we clean the holders
                                stringHolder[k] = "";
                                countHolder[k] = (new Integer(0));
                                // Setting tempcounter to 0 ends the chain, because no stored
                                // heading has level 0, so headings above a row of the same or
                                // deeper level are not attached.
                                tempcounter = 0;
                            }
                        }
                        // We won't look at previous whitespaces anymore
                        // We concatenate all the additional descriptions
                        if (!temp.equals("")) {
                            // The joined headings go in front of this row's own text, and temp is
                            // reset so the next row starts its own chain.
                            valueString = temp + "<BR>" + valueString;
                            temp = "";
                        }
                    }

                    // Keep the values of a row that holds a code
                    if (flag == 0) {
                        // Code rows copy their three columns into code, description and su;
                        // heading rows keep none of their cells.
                        switch (j) {
                        case 0: {
                            code = valueString;
                        }
                            break;
                        case 1: {
                            description = valueString;
                        }
                            break;
                        case 2: {
                            su = valueString;
                        }
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Each code row becomes one active DTO dated the first day of the year, and the
                // fields are reset so the next code row starts empty.
                if (flag == 0) {
                    CommodityCodeDTO cn = new CommodityCodeDTO();
                    cn.setCode(code);
                    cn.setDescription(description);
                    cn.setDate(cal.getTime());
                    cn.setSupplementaryUnit(su);
                    cn.setActive(new Boolean(true));
                    codes.add(cn);
                    cn = null;
                    code = "";
                    description = "";
                    su = "";
                }
                // flag returns to 0, so the next row counts as a code row unless its column 0
                // turns out to be blank.
                count = 0;
                flag = 0;
            }
            return codes;
        } catch (Exception e) {
            throw e;
        }
    }
}
