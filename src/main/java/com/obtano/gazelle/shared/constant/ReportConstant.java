/*
 * Report kind names, each paired with a short name prefix.
 */
package com.obtano.gazelle.shared.constant;

public class ReportConstant {

	public static final String OLAP_TYPE = "OLAP";
	public static final String CHART_TYPE = "CHART";
	public static final String REPORT_TYPE = "REPORT";
	public static final String CROSSTAB_TYPE = "CROSSTAB";
	
	/**
	 * Prefixes end in an underscore and differ in length (CT_ has three characters, OLAP_ has
	 * five). Strip a prefix by its own length rather than by a fixed count.
	 */
	public static final String OLAP_PREFIX = "OLAP_";
	public static final String CHART_PREFIX = "CHR_";
	public static final String REPORT_PREFIX = "RPT_";
	public static final String CROSSTAB_PREFIX = "CT_";
	
}
