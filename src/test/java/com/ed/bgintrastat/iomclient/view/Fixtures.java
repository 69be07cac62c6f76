/*
 * Test data filled the way the screens fill it: an operator as OperatorDialog.writeOperator does,
 * a row as TransactionPanel.doAdd and its table model do, and a MONTH declaration as
 * DeclarationHeaderPanel.buildDeclaration and TransactionPanel.buildDeclaration do. Reference ids
 * are those of the 2026 rows of patch_1_0_1.sql (2025 id + 1000).
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dto.CommodityCodeDTO;
import com.ed.bgintrastat.iomclient.dto.CountryDTO;
import com.ed.bgintrastat.iomclient.dto.DeclarationDTO;
import com.ed.bgintrastat.iomclient.dto.DeliveryTermDTO;
import com.ed.bgintrastat.iomclient.dto.NotANotBDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorDTO;
import com.ed.bgintrastat.iomclient.dto.OperatorViewDTO;
import com.ed.bgintrastat.iomclient.dto.RegionDTO;
import com.ed.bgintrastat.iomclient.dto.TransactionViewDTO;
import com.ed.bgintrastat.iomclient.dto.TransportTypeDTO;
import com.ed.bgintrastat.iomclient.view.lib.ModelEvent;

import com.toedter.calendar.JMonthChooser;
import com.toedter.calendar.JYearChooser;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

final class Fixtures {

    static final int LAPTOP = 1103; // 84713000 of 2026
    static final String OWN_BULSTAT = "123456789";

    static OperatorDTO operator(String bulstat) {
        OperatorDTO operator = new OperatorDTO();
        operator.setAddress("ул. Тестова 5");
        operator.setCity("Пловдив");
        operator.setPostCode("4000");
        operator.setBulstat(bulstat);
        operator.setCodeType("1 - ЕИК по БУЛСТАТ");
        operator.setCompany("Тест " + bulstat);
        operator.setPhone("032123456");
        operator.setActive(Boolean.TRUE);
        return operator;
    }

    /** The main window after sign-in, as Main opens it; close it with dispose. */
    static MainFrame frame(RequestMediator mediator) throws Exception {
        FutureTask<MainFrame> task = StartTest.later(() -> {
            MainFrame frame = new MainFrame(mediator);
            frame.setVisible(true);
            return frame;
        });
        StartTest.submit(StartTest.find(LoginDialog.class), "admin", "admin");
        return task.get(30, TimeUnit.SECONDS);
    }

    /**
     * Opens a list screen of the frame (a menu item's doClick or a MainFrame execute method), then
     * in the shown panel ticks only the operator, picks the 2026 months from and to, and presses
     * refresh; returns the result table's model.
     */
    static TableModel refresh(MainFrame frame, Runnable open, Class<?> type, Integer operatorId,
            int from, int to) throws Exception {
        FutureTask<TableModel> task = StartTest.later(() -> {
            open.run();
            Component panel = null;
            for (Component c : StartTest.components(frame)) {
                if (type.isInstance(c)) {
                    panel = c;
                }
            }
            assertTrue(panel.isShowing());
            JTable results = null;
            List<JMonthChooser> months = new ArrayList<JMonthChooser>();
            JButton refresh = null;
            for (Component c : StartTest.components(panel)) {
                if (c instanceof JTable && ((JTable) c).getModel() instanceof OperatorTableModel) {
                    JTable operators = (JTable) c;
                    OperatorTableModel model = (OperatorTableModel) operators.getModel();
                    for (int i = 0; i < operators.getRowCount(); i++) {
                        operators.setValueAt(operatorId.equals(model.getOperators().get(i).getId()), i, 0);
                    }
                } else if (c instanceof JTable) {
                    results = (JTable) c;
                } else if (c instanceof JMonthChooser) {
                    months.add((JMonthChooser) c);
                } else if (c instanceof JYearChooser) {
                    ((JYearChooser) c).setYear(2026);
                } else if (c instanceof JButton && "REFRESH_ACTION".equals(((JButton) c).getActionCommand())) {
                    refresh = (JButton) c;
                }
            }
            months.get(0).setMonth(from);
            months.get(1).setMonth(to);
            refresh.doClick();
            return results.getModel();
        });
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // refresh said something instead of listing: close the dialog and report it
            fail(String.valueOf(StartTest.answer(JOptionPane.OK_OPTION).getMessage()));
            return null;
        }
    }

    /** The first component of the type under root, shown or not. */
    static <T> T in(Component root, Class<T> type) {
        for (Component c : StartTest.components(root)) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The button under root whose action command or text is the key, or the bundle's text for it. */
    static AbstractButton button(Component root, String key) {
        String text = DatabaseTestBase.mediator.getBundle().containsKey(key) ? DatabaseTestBase.text(key) : key;
        for (Component c : StartTest.components(root)) {
            if (c instanceof AbstractButton && (key.equals(((AbstractButton) c).getActionCommand())
                    || text.equals(((AbstractButton) c).getText()))) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + key);
    }

    /** A press of the button, to run with StartTest.later where it waits on a dialog. */
    static Callable<Object> call(AbstractButton button) {
        return () -> {
            button.doClick();
            return null;
        };
    }

    /** Presses the button on the event thread and waits for what it does. */
    static void click(AbstractButton button) throws Exception {
        StartTest.onEdt(call(button));
    }

    /** Waits for the file chooser, chooses the file and approves it. */
    static void choose(File file) throws Exception {
        JFileChooser chooser = StartTest.find(JFileChooser.class);
        StartTest.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    static void dispose(Window window) throws Exception {
        StartTest.onEdt(() -> {
            window.dispose();
            return null;
        });
    }

    /** Enters the own company (operator 1) as the user does under Profile, ISO only. */
    static OperatorDTO ownCompany(RequestMediator mediator) {
        OperatorDTO user = (OperatorDTO) mediator.getUserAction().execute("READ_MODE").getData();
        OperatorDTO data = operator(OWN_BULSTAT);
        user.setAddress(data.getAddress());
        user.setCity(data.getCity());
        user.setPostCode(data.getPostCode());
        user.setBulstat(OWN_BULSTAT);
        user.setCodeType(data.getCodeType());
        user.setCompany(data.getCompany());
        user.setPhone(data.getPhone());
        user.setIso(Boolean.TRUE);
        user.setTdp(Boolean.FALSE);
        assertTrue(mediator.getUserAction().execute("WRITE_MODE", user).isSuccess());
        return user;
    }

    static Integer addOperator(RequestMediator mediator, String bulstat) {
        ModelEvent event = mediator.getModifyOperatorAction().execute("WRITE_NEW_MODE", operator(bulstat));
        assertTrue(event.getMessages().toString(), event.isSuccess());
        return (Integer) event.getData();
    }

    /** Deletes the operator with its declarations as OperatorPanel.doDelete does. */
    static void deleteOperator(RequestMediator mediator, Integer id, String bulstat) {
        OperatorViewDTO view = new OperatorViewDTO();
        view.setId(id);
        view.setBulstat(bulstat);
        view.setCodeType(operator(bulstat).getCodeType());
        assertTrue(mediator.getDeleteOperatorAction().execute(view).isSuccess());
    }

    static TransactionViewDTO item(int value, String netMass) {
        TransactionViewDTO t = new TransactionViewDTO();
        t.setState(TransactionViewDTO.State.NEW);
        t.setRefer(false);
        t.setCommodityCode(new CommodityCodeDTO(LAPTOP));
        t.setCountryOfDispatch(new CountryDTO(1006)); // DE
        t.setCountryOfOrigin(new CountryDTO(1006));
        t.setNature(new NotANotBDTO(1, 1));
        t.setTermsOfDelivery(new DeliveryTermDTO(1001));
        t.setModeOfTransport(new TransportTypeDTO(1003));
        t.setRegionOfConsumption(new RegionDTO(22));
        t.setNetMass(new BigDecimal(netMass));
        t.setSuppleUnit(new BigDecimal("3"));
        t.setValueBGN(value);
        t.setStatValueBGN(value);
        return t;
    }

    /** A MONTH declaration of the first day of the month (0-based) holding the given rows. */
    static DeclarationDTO month(Integer operatorId, int year, int month, String flow, TransactionViewDTO... items) {
        DeclarationDTO declaration = new DeclarationDTO();
        declaration.setIsdCreatedForISOId(operatorId);
        declaration.setRefPeriod(new GregorianCalendar(year, month, 1).getTime());
        declaration.setCreationDate(new Date());
        declaration.setFunc("MONTH");
        declaration.setFlow(flow);
        declaration.setCurrencyCode("BGN");
        List<TransactionViewDTO> rows = new ArrayList<TransactionViewDTO>();
        int value = 0;
        BigDecimal mass = BigDecimal.ZERO;
        for (TransactionViewDTO t : items) {
            t.setNumberInDeclaration(rows.size() + 1);
            rows.add(t);
            value += t.getValueBGN();
            mass = mass.add(t.getNetMass());
        }
        declaration.setTotalInvAmount(new BigDecimal(value));
        declaration.setTotalStatValue(new BigDecimal(value));
        declaration.setTotalNetMass(mass);
        declaration.setTotalNumDetailLines(rows.size());
        declaration.setTotalNumLines(rows.size());
        declaration.setTransactions(rows);
        return declaration;
    }

    static DeclarationDTO saveMonth(RequestMediator mediator, DeclarationDTO declaration) {
        ModelEvent event = mediator.getSaveDeclarationAction().execute("WRITE_NEW_MODE", declaration);
        assertTrue(event.getMessages().toString(), event.isSuccess());
        return declaration;
    }
}
