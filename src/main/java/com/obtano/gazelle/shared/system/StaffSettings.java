/*
 * Holds two per-staff widget flags and converts them to and from a packed string of key:::value
 * pairs joined by ",,,". Key 0 is the clock widget and key 1 the sale widget.
 */
package com.obtano.gazelle.shared.system;

import java.io.Serializable;

public class StaffSettings implements Serializable {

	private static final long serialVersionUID = -1077724575292687297L;
	
	private boolean showSaleWidget = false;
	private boolean showClockWidget = false;
	
	/**
	 * Private, so instances come only from parseStaffSettings.
	 */
	private StaffSettings(){
		
	}
	
	/* transform string to StaffSettings */
	public static StaffSettings parseStaffSettings(String packedSettings) {
		// Entries without exactly one ":::" separator, and unknown keys, are skipped, leaving
		// those flags false. A null string yields both flags false.
		StaffSettings ret = new StaffSettings();
		if(packedSettings != null){				
			String[] split;
			for (String setting : packedSettings.split(",,,")) {
				split = setting.split(":::");
				if(split.length == 2){
					String key = split[0];
					String value = split[1];
					if (key.equals("0")) {
						ret.showClockWidget = getBooleanFromString(value);
					} else if (key.equals("1")) {
						ret.showSaleWidget = getBooleanFromString(value);
					}
				}
			}
			return ret;
		} 
		return ret;
	}

	/* transform StaffSettings to string */
	public String getPackedStaffSettings() {
		String ret = "";
		// For example, clock on and sale off pack to "0:::true,,,1:::false", which
		// parseStaffSettings reads back unchanged.
		ret += "0" + ":::" + getStringFromBoolean(showClockWidget);
		ret += ",,,";
		ret += "1" + ":::" + getStringFromBoolean(showSaleWidget);

		return ret;
	}
	
	public boolean isShowClockWidget() {
		return showClockWidget;
	}

	public void setShowClockWidget(boolean showClockWidget) {
		this.showClockWidget = showClockWidget;
	}

	private static boolean getBooleanFromString(String string) {
		// Only "true" in any letter case counts as true; "yes" or "1" give false.
		return string.equalsIgnoreCase("true");
	}

	private static String getStringFromBoolean(boolean bool) {
		return bool ? "true" : "false";
	}

	public boolean isShowSaleWidget() {
		return showSaleWidget;
	}

	public void setShowSaleWidget(boolean showSaleWidget) {
		this.showSaleWidget = showSaleWidget;
	}
	
}
