/*
 * File chooser filter that lists directories and Excel 97-2003 workbooks (.xls, any case), the
 * format the commodity code import reads, under the given description.
 */
package com.ed.bgintrastat.iomclient.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExcelFileChooseFilter extends FileFilter {

    private String description;

    public ExcelFileChooseFilter(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
    }

    @Override
    public String getDescription() {
        return description;
    }
}
