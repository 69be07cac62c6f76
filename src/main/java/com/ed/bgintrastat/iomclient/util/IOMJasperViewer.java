/*
 * Shows a filled report in JasperReports' viewer window. JasperViewer.viewReport(JasperPrint)
 * exits the whole program when its window is closed, so this uses the form that only disposes
 * the window. The call returns as soon as the window is shown.
 */
package com.ed.bgintrastat.iomclient.util;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

public class IOMJasperViewer {

    private IOMJasperViewer() {}

    public static void viewReport(JasperPrint jasperPrint) {
        JasperViewer.viewReport(jasperPrint, false);
    }
}
