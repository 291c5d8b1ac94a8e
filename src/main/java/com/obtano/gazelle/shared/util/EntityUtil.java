/*
 * Builds display text for customers and sale items, and packs a string map into one string and
 * back. Entries are joined as key:::value and separated by ",,,".
 */
package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblSaleItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EntityUtil {

	/**
	 * A null customer gives "". An empty or null last name gives the first name alone, which may
	 * itself be null.
	 */
	public static String getCustomerName(TblCustomer customer) {
		if (customer == null) {
			return "";
		}
		String lastName = customer.getLastName();
		if (lastName == null || lastName.isEmpty()) {
			return customer.getFirstName(); // single name stored as first name
		}
		return customer.getFirstName() + " " + customer.getLastName();
	}

	/**
	 * With an item present, a null description adds nothing, and trim removes the trailing space
	 * left behind. Without an item, the description is returned as it is, even if null.
	 */
	public static String getSaleItemDescription(TblSaleItem tblSaleItem) {
		if (tblSaleItem.getTblItem() != null) {
			String itemDescription = tblSaleItem.getItemDescription();
			return (tblSaleItem.getTblItem().getName() + " " + (itemDescription == null ? "" : itemDescription)).trim();
		} else {
			return tblSaleItem.getItemDescription();
		}
	}

	/**
	 * A null or empty map gives null, not "". Entry order follows HashMap iteration, so equal maps
	 * can pack to different strings.
	 */
	public static String packMKVP(HashMap<String, String> unpackedMKVP) {
		String result = "";
		if (unpackedMKVP != null && !unpackedMKVP.isEmpty()) {
			Set<Map.Entry<String, String>> entrySet = unpackedMKVP.entrySet();
			int i = 0;
			int size = entrySet.size();
			for (Map.Entry<String, String> entry : entrySet) {
				i++;
				result += entry.getKey() + ":::" + entry.getValue();
				if (i < size) {
					result += ",,,";
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Entries that do not split into exactly two parts are skipped. "a:::" loses its trailing
	 * empty part, so empty values do not come back; null or "" gives an empty map.
	 */
	public static HashMap<String, String> unpackMKVP(String packedMKVP) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (packedMKVP == null) {
			return result;
		}
		String[] splitted = packedMKVP.split(",,,");
		for (String entry : splitted) {
			String[] splitted2 = entry.split(":::");
			if (splitted2.length == 2) {
				String key = splitted2[0];
				String value = splitted2[1];
				result.put(key, value);
			}
		}
		return result;
	}
}
