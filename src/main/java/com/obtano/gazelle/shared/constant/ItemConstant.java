/*
 * Separators and data source column names for item attributes and variation attributes, in UI,
 * data source and simple text forms.
 */
package com.obtano.gazelle.shared.constant;

public class ItemConstant {
	
	/**
	 * The UI form lists options with a comma instead of the '~~~' used in EntityConstant.
	 */
	public static final String UI_ITEM_VARIATIONATTRIBUTES_OPTIONSDELIMITER = ",";

	public static final String DATASOURCE_ITEMATTRIBUTE_ID = "ID";
	public static final String DATASOURCE_ITEMATTRIBUTE_ATTRIBUTE = "Attribute";
	public static final String DATASOURCE_ITEMATTRIBUTE_VALUE = "Value";
	
	public static final String DATASOURCE_VARIATIONATTRIBUTE_NAME = "Name";
	public static final String DATASOURCE_VARIATIONATTRIBUTE_OPTIONS = "Options";

	/**
	 * Single-character counterparts of EntityConstant's ';;;', ':::' and '~~~'. So
	 * Size:S~M;Colour:Red is the simple form of Size:::S~~~M;;;Colour:::Red.
	 */
	public static final String SIMPLE_ITEM_VARIATIONATTRIBUTES_DELIMITER = ";";
	public static final String SIMPLE_ITEM_VARIATIONATTRIBUTES_OPTIONSSEPARATOR = ":";
	public static final String SIMPLE_ITEM_VARIATIONATTRIBUTES_OPTIONSDELIMITER = "~";
}
