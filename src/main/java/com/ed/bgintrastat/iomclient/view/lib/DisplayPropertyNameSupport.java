/*
 * Maps a property name to the label shown to users in messages.
 */
package com.ed.bgintrastat.iomclient.view.lib;

public interface DisplayPropertyNameSupport {

	public String getDisplayPropertyName(String propName);

}
