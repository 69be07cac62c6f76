/*
 * Maps the property names of a transaction to display labels read from a resource bundle. The
 * mapping is built once in the constructor and then only read.
 */
package com.ed.bgintrastat.iomclient.view;

import com.ed.bgintrastat.iomclient.view.lib.DisplayPropertyNameSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class TransactionViewDTONameSupport implements DisplayPropertyNameSupport {
	private Map<String, String> properties = new HashMap<String, String>();

	TransactionViewDTONameSupport(ResourceBundle bundle, boolean arrivalsMode) {
		properties.put("commodityCode", bundle.getString("transactionviewdto.commodityCode"));
		properties.put("procedure", bundle.getString("transactionviewdto.procedure"));
		properties.put("netMass", bundle.getString("transactionviewdto.netMass"));
		properties.put("valueBGN", bundle.getString("transactionviewdto.valueBGN"));
		// The key "countryOfDispatch" always stays the same, but its label is the arrival-country
		// text when arrivalsMode is false.
		if (arrivalsMode) {
			properties.put("countryOfDispatch", bundle.getString("transactionviewdto.countryOfDispatch"));
		} else {
			properties.put("countryOfDispatch", bundle.getString("transactionviewdto.countryOfArrival"));
		}
		properties.put("countryOfOrigin", bundle.getString("transactionviewdto.countryOfOrigin"));
		properties.put("nature", bundle.getString("transactionviewdto.nature"));
		properties.put("termsOfDelivery", bundle.getString("transactionviewdto.termsOfDelivery"));
		properties.put("modeOfTransport", bundle.getString("transactionviewdto.modeOfTransport"));
		properties.put("nationalityTransferVehicle", bundle.getString("transactionviewdto.nationalityTransferVehicle"));
		properties.put("regionOfConsumption", bundle.getString("transactionviewdto.regionOfConsumption"));
		properties.put("statValueBGN", bundle.getString("transactionviewdto.statValueBGN"));
		// A missing bundle key makes ResourceBundle.getString throw MissingResourceException, so
		// construction fails.
		properties.put("suppleUnit", bundle.getString("transactionviewdto.suppleUnit"));
	}

	@Override
	public String getDisplayPropertyName(String property) {
		// An unmapped property name returns null.
		return properties.get(property);
	}
}
