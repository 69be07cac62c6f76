/*
 * Maps declaration property names to display labels read from the resource bundle once, at
 * construction.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.DisplayPropertyNameSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class DeclarationDTONameSupport implements DisplayPropertyNameSupport {

    /**
     * Filled only by the constructor; getDisplayPropertyName returns null for any property not put
     * here.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Constructor takes locale specific resource bundle to determine names for
     * properties.
     *
     * @param bundle
     */
    DeclarationDTONameSupport(ResourceBundle bundle) {
        // Each label is looked up under the property name with a "declarationdto." prefix;
        // ResourceBundle.getString throws MissingResourceException for an absent key, so
        // construction fails then.
        properties.put("isdCreatedForISOId", bundle.getString("declarationdto.isdCreatedForISOId"));
        properties.put("creationDate", bundle.getString("declarationdto.creationDate"));
        properties.put("refPeriod", bundle.getString("declarationdto.refPeriod"));
        properties.put("func", bundle.getString("declarationdto.func"));
        properties.put("flow", bundle.getString("declarationdto.flow"));
        properties.put("currencyCode", bundle.getString("declarationdto.currencyCode"));
        properties.put("totalNetMass", bundle.getString("declarationdto.totalNetMass"));
        properties.put("totalInvAmount", bundle.getString("declarationdto.totalInvAmount"));
        properties.put("totalStatValue", bundle.getString("declarationdto.totalStatValue"));
        properties.put("totalNumLines", bundle.getString("declarationdto.totalNumLines"));
        properties.put("totalNumDetailLines", bundle.getString("declarationdto.totalNumDetailLines"));
    }

    @Override
    public String getDisplayPropertyName(String property) {
        return properties.get(property);
    }
}
