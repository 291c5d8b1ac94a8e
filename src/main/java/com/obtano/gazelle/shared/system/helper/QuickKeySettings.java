/*
 * Keeps a tab count, a tile height, a tiles-per-line count and a list of tab names, and turns them
 * into one string and back again. generateStringSettings writes the fields separated by ",,,".
 * parseStringSettings reads the same layout and falls back to defaultSettings when the string is
 * missing or cannot be read.
 */
package com.obtano.gazelle.shared.system.helper;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickKeySettings implements Serializable {
	private static final long serialVersionUID = -3325432339121829933L;
	private int noOfTabs;
	private ArrayList<String> tabNames = new ArrayList<String>();
	private int tilesPerLine;
	private int tileHeight;

	/**
	 * For 3 tabs whose list holds only "A", this builds "3,,,58,3,,,,,,A,,,2,,,3". The repeated
	 * separator leaves an empty third field, so names start at index 3, and each tab past the end
	 * of the list is written as its 1-based position.
	 */
	public String generateStringSettings() {
		String result = "";
		result += noOfTabs + ",,,";
		result += generateSizeString() + ",,,";
		result += ",,,";
		for (int i = 0; i < noOfTabs; i++) {
			if (i < tabNames.size()) {
				result += tabNames.get(i);
			} else {
				result += i + 1;
			}
			if (i != noOfTabs - 1)
				result += ",,,";
		}
		return result;
	}

	public void parseStringSettings(String settings) {
		if (settings == null || settings.isEmpty()) {
			defaultSettings();
			/* no saved settings, lets use the default */
			return;
		}
		// A non-numeric count or size, or fewer than two fields, throws an exception and lands in
		// the catch, which resets every field to the defaults.
		try {
			tabNames.clear();
			String[] splitted = settings.split(",,,");
			noOfTabs = Integer.parseInt(splitted[0]);
			parseSizeString(splitted[1]);
			if (noOfTabs < 0) {
				noOfTabs = 0;
			}
			// Index 2 is the empty field that generateStringSettings writes. Stored names beyond
			// noOfTabs are kept, and missing ones are filled with their 1-based position: 3 tabs
			// with the single name "A" give A, 2, 3.
			int i = 3;
			for (; i < splitted.length; i++) {
				tabNames.add(splitted[i]);
			}
			for (; i < noOfTabs + 3; i++) {
				tabNames.add((i - 2) + "");
			}
		} catch (Exception e) {
			/* any error, just use default settings */
			defaultSettings();
		}
	}

	private void parseSizeString(String settings) {
		String[] splitted = settings.split(",");
		tileHeight = Integer.parseInt(splitted[0]);
		tilesPerLine = Integer.parseInt(splitted[1]);
	}

	private String generateSizeString() {
		return tileHeight + "," + tilesPerLine;
	}

	private void defaultSettings() {
		tabNames.clear();
		noOfTabs = 3;
		tileHeight = 58;
		tilesPerLine = 3;
		for (int i = 0; i < noOfTabs; i++) {
			tabNames.add((i + 1) + "");
		}
	}

	public int getNoOfTabs() {
		return noOfTabs;
	}

	public void setNoOfTabs(int noOfTabs) {
		this.noOfTabs = noOfTabs;
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller show up in the next
	 * generateStringSettings; that method still writes only noOfTabs entries.
	 */
	public ArrayList<String> getTabNames() {
		return tabNames;
	}

	public void setTabNames(ArrayList<String> tabNames) {
		this.tabNames = tabNames;
	}

	public int getTilesPerLine() {
		return tilesPerLine;
	}

	public void setTilesPerLine(int tilesPerLine) {
		this.tilesPerLine = tilesPerLine;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

}
