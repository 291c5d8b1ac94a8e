/*
 * Integer codes and display names for the actions that can be performed, plus the kinds of side
 * effect (audit, e-mail, log, SMS) that a trigger can fire. Each action code has a matching name
 * string, and the two are separate constants. Adding an action therefore means adding both a code
 * and a name, and keeping the new number unique.
 */
package com.obtano.gazelle.shared.constant;

public class ActionConstant {

	/**
	 * Action codes run from 1 to 23 without gaps, and none of them is 0.
	 */
	public static final int ACTION_VIEW = 1;
	public static final int ACTION_CREATE = 2;
	public static final int ACTION_READ = 3;
	public static final int ACTION_UPDATE = 4;
	public static final int ACTION_DELETE = 5;
	public static final int ACTION_REPORT = 6;
	
	public static final int ACTION_ADMIN = 7;
	public static final int ACTION_UNRESTRICTEDSALE = 8;
	public static final int ACTION_UNRESTRICTEDEXCHANGE = 9;
	public static final int ACTION_PRINT = 10;
	
	public static final int ACTION_COMMUNICATE = 11;
	public static final int ACTION_DATABASE = 12;
	public static final int ACTION_DATABASEINIT = 13;
	public static final int ACTION_RESERVEID = 14;
	
	public static final int ACTION_TRANSCRIPT = 15;
	public static final int ACTION_CHECKOUT = 16;
	public static final int ACTION_FUNCTION = 17;
	public static final int ACTION_SYSTEM = 18;
	
	public static final int ACTION_EXPORT = 19;
	public static final int ACTION_AUTHENTICATE = 20;
	public static final int ACTION_AUTHENTICATECUSTOMER = 21;
	
	public static final int ACTION_LOWSTOCK = 22;
	public static final int ACTION_SERVICE = 23;
	
	/**
	 * Names are declared in a different order from the codes; for example, ReserveId (code 14)
	 * sits here beside Report (code 6). Pair a name with its code by the shared suffix, not by
	 * position.
	 */
	public static final String ACTION_NAME_VIEW = "View";
	public static final String ACTION_NAME_CREATE = "Create";
	public static final String ACTION_NAME_READ = "Read";
	public static final String ACTION_NAME_UPDATE = "Update";
	public static final String ACTION_NAME_DELETE = "Delete";
	public static final String ACTION_NAME_REPORT = "Report";
	public static final String ACTION_NAME_RESERVEID = "ReserveId";
	
	public static final String ACTION_NAME_FUNCTION = "Function";
	public static final String ACTION_NAME_CHECKOUT = "CheckOut";
	public static final String ACTION_NAME_ADMIN = "Admin";
	public static final String ACTION_NAME_SYSTEM = "System";
	public static final String ACTION_NAME_TRANSCRIPT = "Transcript";
	public static final String ACTION_NAME_PRINT = "Print";
	
	public static final String ACTION_NAME_COMMUNICATE = "Communicate";
	public static final String ACTION_NAME_DATABASE = "Database";
	public static final String ACTION_NAME_DATABASEINIT = "DatabaseInit";
	public static final String ACTION_NAME_UNRESTRICTEDSALE = "UnrestrictedSale";
	public static final String ACTION_NAME_UNRESTRICTEDEXCHANGE = "UnrestrictedExchange";
	
	public static final String ACTION_NAME_EXPORT = "Export";
	public static final String ACTION_NAME_AUTHENTICATE = "Authenticate";
	public static final String ACTION_NAME_AUTHENTICATECUSTOMER = "AuthenticateCustomer";
	
	public static final String ACTION_NAME_LOWSTOCK = "LowStock";
	public static final String ACTION_NAME_SERVICE = "Service";
	
	/**
	 * Trigger action codes start again at 1, so they overlap ACTION_VIEW through ACTION_UPDATE. An
	 * int value by itself does not show which of the two sets it came from.
	 */
	public static final int TRIGGERACTION_AUDIT = 1;
	public static final int TRIGGERACTION_EMAIL = 2;
	public static final int TRIGGERACTION_LOG = 3;
	public static final int TRIGGERACTION_SMS = 4;
	
	public static final String TRIGGERACTION_NAME_AUDIT = "Audit";
	/**
	 * This name is hyphenated, unlike the EMAIL type strings in EntityConstant, so compare against
	 * this constant rather than against a retyped literal.
	 */
	public static final String TRIGGERACTION_NAME_EMAIL = "E-mail";
	public static final String TRIGGERACTION_NAME_LOG = "Log";
	public static final String TRIGGERACTION_NAME_SMS = "SMS";
}
