/*
 * Relative paths to partner pages and images, all beginning with a slash, plus a partner name key.
 */
package com.obtano.gazelle.shared.constant;

public class PartnerConstant {
	
	public static final String CLOUD_RELATIVE_PATH = "/cloud";
	public static final String DESKTOP_RELATIVE_PATH = "/desktop";
	public static final String ICON_RELATIVE_PATH = "/images/icon.png";
	public static final String LOGO_RELATIVE_PATH = "/images/logo.png";
	
	public static final String PURCHASE_RELATIVE_PATH = "/purchase.html";
	public static final String SUPPORT_RELATIVE_PATH = "/support.html";
	public static final String WELCOME_RELATIVE_PATH = "/welcome.html";
	public static final String REGISTER_RELATIVE_PATH = "/register.html";
	
	
	/**
	 * The partner name key begins with a number and an underscore before the name itself.
	 */
	public static final String PARTNER_NAME_OBTANO = "1_obtano";
	
	public static final String LICENSE_RELATIVE_PATH = "/license.html";
}
