/*
 * Holds two pairs of lookup tables between names and integer codes, one pair for actions and one
 * for trigger actions, all filled once in the static block. Each pair keeps a forward map and a
 * reverse map that are written separately, so a new entry has to go into both. The class also adds
 * or removes the entity package and "Tbl" prefix on class names.
 */
package com.obtano.gazelle.shared.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActionUtil {
	/**
	 * Each of the codes 1 to 23 has exactly one name here, and ACTION_TO_NAME_MAP must hold the
	 * same pairs reversed.
	 */
	private static Map<String, Integer> NAME_TO_ACTION_MAP = new HashMap<String, Integer>();
	private static Map<Integer, String> ACTION_TO_NAME_MAP;

	/**
	 * Trigger actions use their own code range, 1 to 4, which overlaps the action codes, so a code
	 * means nothing without knowing which pair of maps it belongs to.
	 */
	private static Map<String, Integer> NAME_TO_TRIGGERACTION_MAP;
	private static Map<Integer, String> TRIGGERACTION_TO_NAME_MAP;

	static {
		NAME_TO_ACTION_MAP.put("View", 1);
		NAME_TO_ACTION_MAP.put("Create", 2);
		NAME_TO_ACTION_MAP.put("Read", 3);
		NAME_TO_ACTION_MAP.put("Update", 4);
		NAME_TO_ACTION_MAP.put("Delete", 5);
		NAME_TO_ACTION_MAP.put("Report", 6);
		NAME_TO_ACTION_MAP.put("Admin", 7);
		NAME_TO_ACTION_MAP.put("UnrestrictedSale", 8);
		NAME_TO_ACTION_MAP.put("UnrestrictedExchange", 9);
		NAME_TO_ACTION_MAP.put("Print", 10);
		NAME_TO_ACTION_MAP.put("Communicate", 11);
		NAME_TO_ACTION_MAP.put("Database", 12);
		NAME_TO_ACTION_MAP.put("DatabaseInit", 13);
		NAME_TO_ACTION_MAP.put("ReserveId", 14);
		NAME_TO_ACTION_MAP.put("Transcript", 15);
		NAME_TO_ACTION_MAP.put("CheckOut", 16);
		NAME_TO_ACTION_MAP.put("Function", 17);
		NAME_TO_ACTION_MAP.put("System", 18);
		NAME_TO_ACTION_MAP.put("Authenticate", 20);
		NAME_TO_ACTION_MAP.put("AuthenticateCustomer", 21);
		NAME_TO_ACTION_MAP.put("LowStock", 22);
		// Export is put after LowStock but keeps code 19. Insertion order has no effect on a
		// HashMap, and getActionNames sorts the names anyway.
		NAME_TO_ACTION_MAP.put("Export", 19);
		NAME_TO_ACTION_MAP.put("Service", 23);

		ACTION_TO_NAME_MAP = new HashMap<Integer, String>();
		ACTION_TO_NAME_MAP.put(1, "View");
		ACTION_TO_NAME_MAP.put(2, "Create");
		ACTION_TO_NAME_MAP.put(3, "Read");
		ACTION_TO_NAME_MAP.put(4, "Update");
		ACTION_TO_NAME_MAP.put(5, "Delete");
		ACTION_TO_NAME_MAP.put(6, "Report");
		ACTION_TO_NAME_MAP.put(7, "Admin");
		ACTION_TO_NAME_MAP.put(8, "UnrestrictedSale");
		ACTION_TO_NAME_MAP.put(9, "UnrestrictedExchange");
		ACTION_TO_NAME_MAP.put(10, "Print");
		ACTION_TO_NAME_MAP.put(11, "Communicate");
		ACTION_TO_NAME_MAP.put(12, "Database");
		ACTION_TO_NAME_MAP.put(13, "DatabaseInit");
		ACTION_TO_NAME_MAP.put(14, "ReserveId");
		ACTION_TO_NAME_MAP.put(15, "Transcript");
		ACTION_TO_NAME_MAP.put(16, "CheckOut");
		ACTION_TO_NAME_MAP.put(17, "Function");
		ACTION_TO_NAME_MAP.put(18, "System");
		ACTION_TO_NAME_MAP.put(20, "Authenticate");
		ACTION_TO_NAME_MAP.put(21, "AuthenticateCustomer");
		ACTION_TO_NAME_MAP.put(22, "LowStock");
		ACTION_TO_NAME_MAP.put(19, "Export");
		ACTION_TO_NAME_MAP.put(23, "Service");

		NAME_TO_TRIGGERACTION_MAP = new HashMap<String, Integer>();
		NAME_TO_TRIGGERACTION_MAP.put("Audit", 1);
		NAME_TO_TRIGGERACTION_MAP.put("E-mail", 2);
		NAME_TO_TRIGGERACTION_MAP.put("Log", 3);
		NAME_TO_TRIGGERACTION_MAP.put("SMS", 4);

		TRIGGERACTION_TO_NAME_MAP = new HashMap<Integer, String>();
		TRIGGERACTION_TO_NAME_MAP.put(1, "Audit");
		TRIGGERACTION_TO_NAME_MAP.put(2, "E-mail");
		TRIGGERACTION_TO_NAME_MAP.put(3, "Log");
		TRIGGERACTION_TO_NAME_MAP.put(4, "SMS");

	}

	/**
	 * The map result is unboxed to int, so a name that is not in the map, including one with
	 * different case, throws NullPointerException instead of returning a code.
	 */
	public static int getActionFromName(String name) {
		return NAME_TO_ACTION_MAP.get(name);
	}

	/**
	 * Returns null for a code that has no name, for example 0 or 24.
	 */
	public static String getNameFromAction(int action) {
		return ACTION_TO_NAME_MAP.get(action);
	}

	/**
	 * Copies the keys into a new list sorted in String order, so "Admin" comes first, and changing
	 * the list does not touch the map.
	 */
	public static ArrayList<String> getActionNames() {
		ArrayList<String> ret = new ArrayList<String>();
		Iterator<String> it = NAME_TO_ACTION_MAP.keySet().iterator();
		while (it.hasNext()) {
			ret.add(it.next());
		}
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Like getActionFromName, an unknown name makes the unboxing throw NullPointerException.
	 */
	public static int getTriggerActionFromName(String name) {
		return NAME_TO_TRIGGERACTION_MAP.get(name);
	}

	public static String getNameFromTriggerAction(int action) {
		return TRIGGERACTION_TO_NAME_MAP.get(action);
	}

	/**
	 * The result is always "Audit", "E-mail", "Log", "SMS" in that order.
	 */
	public static ArrayList<String> getTriggerActionNames() {
		ArrayList<String> ret = new ArrayList<String>();
		Iterator<String> it = NAME_TO_TRIGGERACTION_MAP.keySet().iterator();
		while (it.hasNext()) {
			ret.add(it.next());
		}
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Removes the prefix wherever it appears in the string, so
	 * "com.obtano.gazelle.shared.entity.TblCustomer" gives "Customer"; appendEntityPrefix does the
	 * reverse.
	 */
	public static String removeEntityPrefix(String entity) {
		return entity.replace("com.obtano.gazelle.shared.entity.Tbl", "");
	}

	public static String appendEntityPrefix(String entity) {
		return "com.obtano.gazelle.shared.entity.Tbl" + entity;
	}
}
