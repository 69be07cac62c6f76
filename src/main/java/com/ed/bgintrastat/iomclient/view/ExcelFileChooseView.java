/*
 * File chooser view that names .xls files as Excel workbooks; everything else, and all names and
 * icons, are left to the look and feel (null).
 */
package com.ed.bgintrastat.iomclient.view;

import java.io.File;

import javax.swing.filechooser.FileView;

public class ExcelFileChooseView extends FileView {

    @Override
    public String getTypeDescription(File f) {
        return f.getName().toLowerCase().endsWith(".xls") ? "Microsoft Excel" : null;
    }
}
