/*
 * Names for the web storefront: an action prefix, an offline cart key and payment method labels.
 */
package com.obtano.gazelle.shared.constant;

public class WWWConstant {
	
	public static final String WWW_ACTIONPREFIX = "__WWW_";
	
	/**
	 * The cart key is WWW_ACTIONPREFIX followed by CART.
	 */
	public static final String OFFLINE_CART_KEY = "__WWW_CART";
	
	/**
	 * This is the same text as EntityConstant.PAYMENTMETHOD_PAYPAL, so the two match when
	 * compared.
	 */
	public static final String PAYMENTMETHOD_PAYPAL = "Paypal";
	public static final String PAYMENTMETHOD_CREDITCARD = "Credit Card";
	public static final String PAYMENTMETHOD_FREE = "Free";
	public static final String PAYMENTMETHOD_COD = "Cash On Delivery";

}
