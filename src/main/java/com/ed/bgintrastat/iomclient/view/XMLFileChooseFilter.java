/*
 * File chooser filter that lists directories and XML files (.xml, any case) under the given
 * description.
 */
package com.ed.bgintrastat.iomclient.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class XMLFileChooseFilter extends FileFilter {

    private String description;

    public XMLFileChooseFilter(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
    }

    @Override
    public String getDescription() {
        return description;
    }
}
