/*
 * Prints the document shown in an editor pane. After the print dialog is accepted, the pane is
 * painted scaled to the page's printable width, and its height is spread over as many pages as
 * it needs. A printing failure is only logged.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;

public class DocumentRenderer implements Printable {

    private JEditorPane pane;

    public void print(JEditorPane pane) {
        this.pane = pane;
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                Logger.getLogger(DocumentRenderer.class.getName()).log(Level.SEVERE, ex.getMessage());
            }
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // One page holds pageHeight pane pixels; e.g. a pane twice as wide as the page gets scale
        // 0.5, so a page shows twice its own printable height of the pane.
        double scale = pf.getImageableWidth() / pane.getWidth();
        double pageHeight = pf.getImageableHeight() / scale;
        if (pageIndex * pageHeight >= pane.getHeight()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(scale, scale);
        g2.translate(0, -pageIndex * pageHeight);
        g2.clip(new Rectangle2D.Double(0, pageIndex * pageHeight, pane.getWidth(), pageHeight));
        pane.print(g2);
        return PAGE_EXISTS;
    }
}
