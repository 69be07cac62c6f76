/*
 * File chooser view that names .xml files as XML documents; everything else, and all names and
 * icons, are left to the look and feel (null).
 */
package com.ed.bgintrastat.iomclient.view;

import java.io.File;

import javax.swing.filechooser.FileView;

public class XMLFileChooseView extends FileView {

    @Override
    public String getTypeDescription(File f) {
        return f.getName().toLowerCase().endsWith(".xml") ? "XML" : null;
    }
}
