/*
 * Commodity search as CommodityCodeSearchDialog runs it (a category and the three free-text
 * modes), the favourite codes of CommodityCodeSearchDialog and CommodityCodeFavourDialog, the
 * nature-of-transaction list of NatureListDialog, and CompliancePanel opened from File ->
 * compliance: for the picked operator its table model holds which thresholds of the current year
 * the year totals pass, and its renderer shows the total. Favourites and totals belong to an
 * operator of this class, deleted with its data at the end.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO.FreeTextSearch;
import com.ed.bgintrastat.iomclient.dto.CommodityCodeSearchCriteriaDTO.SearchType;
import com.ed.bgintrastat.iomclient.dto.FavouriteDTO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorResultDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test reads the database that DatabaseTestBase builds once per run, so this class keeps its
 * data apart by using its own operator.
 */
public class CommodityAndComplianceTest extends DatabaseTestBase {

    private static Integer op;

    @BeforeClass
    public static void addOperator() {
        op = Fixtures.addOperator(mediator, "300000019");
    }

    @AfterClass
    public static void deleteOperator() {
        // Deleting the operator also removes the favourites and year totals the tests stored for
        // it, so other test classes never see them.
        Fixtures.deleteOperator(mediator, op, "300000019");
    }

    @Test
    public void categorySearchGivesTheEightDigitCodesOfTheHeading() {
        // The heading is searched as a category; search keeps only the 8-digit codes, so any
        // shorter heading rows in the result do not count.
        assertEquals(Arrays.asList("84713000"), search("8471", SearchType.CATEGORY, null));
    }

    @Test
    public void freeTextSearchMatchesAllOrOneWordIgnoringCase() {
        // In ALL mode both words must match; the upper-case word still finds the lower-case
        // description, which shows that matching ignores case.
        assertEquals(Arrays.asList("40111000"), search("НОВИ гуми", SearchType.FREE_TEXT, FreeTextSearch.ALL));
        // The same two words in ONE mode need only one word to match, so the hit list grows from
        // one code to three.
        assertEquals(Arrays.asList("40111000", "87032319", "87038010"),
                search("нови гуми", SearchType.FREE_TEXT, FreeTextSearch.ONE));
        // a 6-digit hit brings its 8-digit code once only
        assertEquals(Arrays.asList("85171300"), search("Смартфони", SearchType.FREE_TEXT, FreeTextSearch.EXACT));
    }

    @Test
    public void favouriteIsAddedOnceListedAndRemoved() {
        FavouriteDTO favourite = new FavouriteDTO();
        favourite.setOperatorID(op);
        favourite.setCommodityId(Fixtures.LAPTOP);
        // The same favourite is added twice, and both calls must report success.
        assertTrue(mediator.getAddFavouriteAction().execute(favourite, 2026).isSuccess());
        assertTrue(mediator.getAddFavouriteAction().execute(favourite, 2026).isSuccess());

        List<CommodityCodeDTO> codes = favourites();
        // Only one code is listed after the two adds, so adding a duplicate neither fails nor
        // stores a second row.
        assertEquals(1, codes.size());
        assertEquals("84713000", codes.get(0).getCode());
        assertTrue(codes.get(0).getExtendedDescription().contains("Преносими цифрови машини"));

        // Adding takes the year as a separate argument, but removing reads it from the DTO, so the
        // year has to be set before removing.
        favourite.setYear(2026);
        assertTrue(mediator.getRemoveFavouriteAction().execute(favourite).isSuccess());
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void natureListOfTheYearGivesEachACodeWithItsBCodes() {
        ModelEvent event = mediator.getNatureListAction().execute(2026);
        assertTrue(event.isSuccess());
        List<NotANotBDTO> natures = (List<NotANotBDTO>) event.getData();
        // NatureListDialog's code column, which NatureEditorPanel matches as a number
        List<String> codes = new ArrayList<String>();
        for (NotANotBDTO n : natures) {
            // The list holds A-codes joined with B-codes, and toString gives the code the dialog
            // shows, in the asserted ascending order.
            codes.add(n.toString());
        }
        assertEquals(Arrays.asList("11", "12", "21", "22", "23", "31", "32", "33", "34", "41", "42",
                "51", "52", "60", "71", "72", "80", "91", "99"), codes);
        // and its description column
        NotANotBDTO returned = natures.get(2);
        // The third entry is code "21"; its description column is the A description and the B
        // description joined by " - ".
        assertEquals("Връщане и безвъзмездна замяна на стоки след отчитане на първоначалната сделка - Връщане на стоки",
                returned.getNotADescription() + " - " + returned.getNotBDescription());
    }

    @Test(timeout = 120000)
    public void yearTotalsAreSetAgainstTheThresholds() throws Exception {
        // The compliance panel checks the year totals of the current year, so the ledgers are
        // saved for the current year rather than a fixed one.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Month 0 is January, counted from zero as Calendar months are, so this adds an arrival
        // total of 460000 for the current year.
        Fixtures.saveMonth(mediator, Fixtures.month(op, year, 0, "ARRIVAL", Fixtures.item(460000, "10")));
        // Two dispatch items of 200000 and 100000 give the year a dispatch total of 300000, which
        // the renderer text is later checked against.
        Fixtures.saveMonth(mediator, Fixtures.month(op, year, 0, "DISPATCH",
                Fixtures.item(200000, "5"), Fixtures.item(100000, "5")));
        // Month 11 of the year before is last December; its 999999 must stay out of this year's
        // totals, or the asserted flags and total would change.
        Fixtures.saveMonth(mediator, Fixtures.month(op, year - 1, 11, "DISPATCH", Fixtures.item(999999, "5")));

        final MainFrame frame = Fixtures.frame(mediator);
        try {
            // File -> compliance, then the user picks the operator and the panel refreshes
            List<Object> shown = StartTest.onEdt(() -> {
                frame.complianceMenuItem.doClick();
                JTable table = null;
                for (Component c : StartTest.components(frame)) {
                    if (c instanceof CompliancePanel) {
                        for (Component d : StartTest.components(c)) {
                            if (d instanceof JComboBox) {
                                JComboBox box = (JComboBox) d;
                                for (int i = 0; i < box.getItemCount(); i++) {
                                    // Every item in the panel's operator box is cast to
                                    // OperatorResultDTO; only the item whose id is this class's
                                    // operator gets selected.
                                    if (op.equals(((OperatorResultDTO) box.getItemAt(i)).getId())) {
                                        box.setSelectedIndex(i);
                                    }
                                }
                            } else if (d instanceof JTable) {
                                table = (JTable) d;
                            }
                        }
                    }
                }
                // the up flags of exemption and simplification, arrivals then dispatches, and
                // the dispatch total that ThresholdRenderer prints beside them
                TableModel model = table.getModel();
                // Rows 0 and 1 are arrivals and dispatches, and columns 1 and 2 hold their two
                // threshold flags; cell (1, 1) is rendered to read the label text.
                return Arrays.asList(model.getValueAt(0, 1), model.getValueAt(0, 2), model.getValueAt(1, 1),
                        model.getValueAt(1, 2), ((JLabel) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1)).getText());
            });
            // With these totals, arrivals (460000) pass neither threshold, while dispatches
            // (300000) pass only the first one.
            assertEquals(Arrays.asList(false, false, true, false), shown.subList(0, 4));
            // The decimal mark depends on the locale, so the pattern accepts either a point or a
            // comma in "(300000.00)".
            assertTrue(shown.get(4).toString(), shown.get(4).toString().matches("\\(300000[.,]00\\)"));
        } finally {
            // The frame is disposed even when an assertion fails, so no window is left open for
            // later tests.
            Fixtures.dispose(frame);
        }
    }

    /** The codes CommodityCodeSearchDialog shows for the criteria, in the 2026 nomenclature. */
    private List<String> search(String value, SearchType type, FreeTextSearch mode) {
        // The nomenclature year is fixed at 2026, so every expected code in this class comes from
        // that year's rows.
        CommodityCodeSearchCriteriaDTO criteria = new CommodityCodeSearchCriteriaDTO();
        criteria.setYear(2026);
        criteria.setValue(value);
        criteria.setSearchType(type);
        criteria.setFreeTextSearch(mode);
        ModelEvent event = mediator.getCommodityCodeSearchAction().execute(criteria);
        assertTrue(event.isSuccess());
        List<String> codes = new ArrayList<String>();
        for (CommodityCodeDTO dto : (List<CommodityCodeDTO>) event.getData()) {
            // The result can also contain rows with codes shorter than eight digits; only the
            // 8-digit codes are kept for the comparison.
            if (dto.getCode().length() == 8) {
                codes.add(dto.getCode());
            }
        }
        return codes;
    }

    private List<CommodityCodeDTO> favourites() {
        // The favourites are read for this class's operator and the 2026 nomenclature, the same
        // year the favourite was added with.
        ModelEvent event = mediator.getCommodityCodeFavourAction().execute(op, 2026);
        assertTrue(event.isSuccess());
        return (List<CommodityCodeDTO>) event.getData();
    }
}
