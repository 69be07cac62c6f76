/*
 * Prepare and export an envelope: File -> envelope (MainFrame.EnvelopeAction) opens
 * ExportEnvelopePanel; the user ticks operator 1, picks the month of its saved arrivals ledger,
 * refreshes, ticks the ledger and exports. Export generates its REGULAR declaration, writes one
 * INSTAT envelope with that declaration and its items, and records it. Uses operator 1, ARRIVAL,
 * September 2026.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.dao.DeclarationDAO;
import com.ed.bgintrastat.iomclient.util.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The mediator, folder and text used below come from DatabaseTestBase, which sets up the database
 * this test writes to.
 */
public class ExportEnvelopeTest extends DatabaseTestBase {

    /**
     * The two-minute timeout stops the run if a dialog the test waits on never appears.
     */
    @Test(timeout = 120000)
    public void exportWritesAndRecordsTheRegularDeclarationWithItsItems() throws Exception {
        Fixtures.ownCompany(mediator);
        // The ledger holds two rows, worth 100 and 250 with net masses 10 and 25, so
        // Fixtures.month gives it totals of 350 and 35.
        Integer ledgerId = Fixtures.saveMonth(mediator, Fixtures.month(Constants.DEFAULT_OPERATOR_ID,
                2026, Calendar.SEPTEMBER, "ARRIVAL", Fixtures.item(100, "10"), Fixtures.item(250, "25"))).getId();
        final MainFrame frame = Fixtures.frame(mediator);
        // tick operator 1 alone, refresh September, and tick the one ledger listed
        TableModel ledgers = Fixtures.refresh(frame, frame::executeEnvelopeAction, ExportEnvelopePanel.class,
                Constants.DEFAULT_OPERATOR_ID, Calendar.SEPTEMBER, Calendar.SEPTEMBER);
        final AbstractButton export = Fixtures.button(Fixtures.in(frame, ExportEnvelopePanel.class), "EXPORT_ACTION");
        // The table model is read and changed on the event thread; ticking column 0 of row 0
        // selects the only ledger listed.
        StartTest.onEdt(() -> {
            assertEquals(1, ledgers.getRowCount());
            ledgers.setValueAt(Boolean.TRUE, 0, 0);
            return null;
        });

        // The click runs through StartTest.later because doClick blocks while the modal dialogs
        // are open. This thread answers them in order: confirm generation, approve the file
        // chooser, then acknowledge success.
        FutureTask<Object> exporting = StartTest.later(Fixtures.call(export));
        assertEquals(text("question.generate.declaration"),
                StartTest.answer(JOptionPane.YES_OPTION).getMessage());
        final JFileChooser chooser = StartTest.find(JFileChooser.class);
        File file = chooser.getSelectedFile();
        StartTest.onEdt(() -> {
            chooser.approveSelection();
            return null;
        });
        assertEquals(text("envelope.exportok"),
                StartTest.answer(JOptionPane.OK_OPTION).getMessage());
        // Waiting for the click to return, up to 30 seconds, ensures writing and recording have
        // finished before the checks.
        exporting.get(30, TimeUnit.SECONDS);
        Fixtures.dispose(frame);

        // The regular declaration's id is reached through the ledger's export record.
        Integer regularId = new DeclarationDAO().selectExportById(ledgerId).getRegularId();
        assertEquals(folder.getCanonicalFile(), file.getParentFile().getCanonicalFile());
        Element envelope = new SAXBuilder().build(file).getRootElement().getChild("Envelope");
        assertEquals(Fixtures.OWN_BULSTAT, envelope.getChild("Party").getChildText("partyId"));
        List<?> declarations = envelope.getChildren("Declaration");
        assertEquals(1, declarations.size());
        Element declaration = (Element) declarations.get(0);
        assertEquals("REGULAR", declaration.getChildText("Function"));
        assertEquals(regularId.toString(), declaration.getChildText("declarationId"));
        // Two Item elements match the two rows saved above.
        assertEquals(2, declaration.getChildren("Item").size());
        // The envelope must be recorded under the regular declaration's id, not the ledger's.
        assertEquals(Boolean.TRUE, mediator.getExistsEnvelopeAction().execute(regularId).getData());
    }
}
