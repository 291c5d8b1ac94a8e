/*
 * String keys naming the kinds of value that can be checked: customer account, customer points,
 * gift card, voucher and stock.
 */
package com.obtano.gazelle.shared.constant;

public class FunctionConstant {
	
	public static final String CHECKVALUE_CUSTOMERACCOUNT = "CUSTOMERACCOUNT";
	public static final String CHECKVALUE_CUSTOMERPOINTS = "CUSTOMERPOINTS";
	public static final String CHECKVALUE_GIFTCARD = "GIFTCARD";
	public static final String CHECKVALUE_VOUCHER = "VOUCHER";
	public static final String CHECKVALUE_STOCK = "STOCK";
}
