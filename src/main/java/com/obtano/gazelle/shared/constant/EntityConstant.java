/*
 * Fixed string and int values for built-in record names, type codes, separators and ID prefixes,
 * grouped by entity: staff, terminal and supplier records for the WWW channel, payment methods, ID
 * patterns, branch and setting types, customer, leave and notification kinds, and delimiters for
 * packed text fields. Values are compared as exact strings, so changing one changes what it
 * matches.
 */
package com.obtano.gazelle.shared.constant;

public class EntityConstant {
	
	public static final String STAFF_USERNAME_WWW = "WWW";
	
	public static final String STAFFGROUP_NAME_WWW = "WWW";
	
	/**
	 * The HQ terminal is 1 and the WWW terminal is 2; these are fixed key values, not generated
	 * ones.
	 */
	public static final int TERMINAL_ID_WWW = 2;
	public static final int TERMINAL_ID_HQ = 1;
	
	public static final String STAFF_PASSWORD_WWW = "0b186f05960979b43e611f88effff730714e796c130dbab076542f74f12b99d1";
	
	public static final String SUPPLIER_NAME_WWW = "WWW";
	
	public static final String CUSTOMERGROUP_NAME_GENERAL = "General";
	
	public static final String PAYMENTMETHOD_VISA = "Visa";
	public static final String PAYMENTMETHOD_MASTER = "Master";
	public static final String PAYMENTMETHOD_CASH = "Cash";
	public static final String PAYMENTMETHOD_AMEX = "Amex";
	public static final String PAYMENTMETHOD_PAYPAL = "Paypal";
	public static final String PAYMENTMETHOD_VOUCHER = "Voucher";
	public static final String PAYMENTMETHOD_GIFTCARD = "Gift Card";
	public static final String PAYMENTMETHOD_POINTS = "Points";
	public static final String PAYMENTMETHOD_ACCOUNT = "Account";
	public static final String PAYMENTMETHOD_AUTHORIZENET = "Authorize.Net";
	
	/**
	 * Read as number-format patterns, the zeros set padded digit counts: nine in the old form and
	 * five for the counter, so 42 becomes 00042. The date pattern yyMM gives a two-digit year
	 * followed by a two-digit month.
	 */
	public static final String IDGENERATOR_PATTERN_OLD = "000000000";
	public static final String IDGENERATOR_PATTERN_COUNTER = "00000";
	public static final String IDGENERATOR_PATTERN_DATE = "yyMM";
	
	public static final String BRANCH_TYPE_WWW = "WWW";
	public static final String BRANCH_TYPE_BRANCH = "BRANCH";
	public static final String BRANCH_TYPE_HQ = "HQ";
	public static final String BRANCH_TYPE_MISC = "MISC";
	/**
	 * NULL here is a literal type-name string, not a Java null reference.
	 */
	public static final String BRANCH_TYPE_NULL = "NULL";
	
	public static final String STAFF_USERNAME_UNAUTHENTICATED = "Unauthenticated";
	public static final String STAFF_USERNAME_ADMIN = "Admin";
	public static final String STAFFGROUP_NAME_UNAUTHENTICATED = "Unauthenticated";
	public static final String ADMIN_DEFAULT_EMAIL = "admin@email.com";
	
	public static final String CUSTOMER_EMAIL_WALKIN = "walkin@email.com";

	/**
	 * Setting value types; the two JSON kinds name JSON-encoded map and list values.
	 */
	public static final String SETTING_BOOLEAN = "BOOLEAN";
	public static final String SETTING_INTEGER = "INTEGER";
	public static final String SETTING_DOUBLE = "DOUBLE";
	public static final String SETTING_STRING = "STRING";
	public static final String SETTING_PASSWORD = "PASSWORD";
	public static final String SETTING_MAP_JSON = "MAP_JSON";
	public static final String SETTING_LIST_JSON = "LIST_JSON";
	
	/**
	 * Appending a suffix to this prefix gives the fully qualified name of a Tbl class in the
	 * shared entity package.
	 */
	public static final String ENTITY_PREFIX = "com.obtano.gazelle.shared.entity.Tbl";
	
	public static final String CUSTOMER_SALUTATION_MR = "Mr";
	public static final String CUSTOMER_SALUTATION_MRS = "Mrs";
	public static final String CUSTOMER_SALUTATION_MS = "Ms";
	public static final String CUSTOMER_SALUTATION_DR = "Dr";
	public static final String CUSTOMER_SALUTATION_PROF = "Prof";
	
	public static final String CUSTOMER_GENDER_M = "M";
	public static final String CUSTOMER_GENDER_F = "F";
	
	public static final String TEMPLATE_TYPE_EMAIL = "EMAIL";
	public static final String TEMPLATE_TYPE_SMS = "SMS";

	public static final String DISCOUNT_TYPE_ALL = "ALL";
	public static final String DISCOUNT_TYPE_MEMBER = "MEMBER";
	
	public static final String STAFFATTENDANCE_TYPE_LOGIN = "LOGIN";
	public static final String STAFFATTENDANCE_TYPE_LOGOUT = "LOGOUT";
	
	public static final String STAFFLEAVE_TYPE_MEDICAL = "MEDICAL";
	public static final String STAFFLEAVE_TYPE_ANNUAL = "ANNUAL";
	public static final String STAFFLEAVE_TYPE_UNPAID = "UNPAID";
	public static final String STAFFLEAVE_TYPE_EMERGENCY = "EMERGENCY";
	
	public static final String STAFFLEAVE_STATUS_PENDING = "PENDING";
	public static final String STAFFLEAVE_STATUS_APPROVE = "APPROVE";
	public static final String STAFFLEAVE_STATUS_REJECT = "REJECT";
	
	public static final String SALEEXCEPTION_TYPE_EXCHANGE = "EXCHANGE";
	public static final String SALEEXCEPTION_TYPE_REPLACEMENT = "REPLACEMENT";

	public static final String NOTIFICATION_TYPE_CALL = "CALL";
	public static final String NOTIFICATION_TYPE_SMS = "SMS";
	public static final String NOTIFICATION_TYPE_EMAIL = "EMAIL";

	public static final String PAYMENT_TYPE_CASH = "CASH";
	public static final String PAYMENT_TYPE_CHEQUE = "CHEQUE";
	public static final String PAYMENT_TYPE_CASHIERORDER = "CASHIERORDER";
	public static final String PAYMENT_TYPE_OTHER = "OTHER";

	public static final String VOID_TYPE_REFUND = "REFUND";
	public static final String VOID_TYPE_NONCOLLECT = "NONCOLLECT";
	
	/**
	 * Three-character separators for packed variation attributes, e.g.
	 * Size:::S~~~M;;;Colour:::Red. ItemConstant holds single-character and comma forms of the same
	 * layout.
	 */
	public static final String ITEM_VARIATIONATTRIBUTES_DELIMITER = ";;;";
	public static final String ITEM_VARIATIONATTRIBUTES_OPTIONSSEPARATOR = ":::";
	public static final String ITEM_VARIATIONATTRIBUTES_OPTIONSDELIMITER = "~~~";
	
	/**
	 * Each of the twelve one-letter ID prefixes is different from the others, so a prefix alone
	 * can identify the kind.
	 */
	public static final String IDPREFIX_CUSTOMER = "M";
	public static final String IDPREFIX_SALE = "S";
	public static final String IDPREFIX_OFFLINESALE = "X";
	public static final String IDPREFIX_ONLINESALE = "W";
	public static final String IDPREFIX_TRANSFER = "T";
	public static final String IDPREFIX_PURCHASE = "P";
	public static final String IDPREFIX_STOCKCOUNT = "C";
	public static final String IDPREFIX_ITEM = "I";
	public static final String IDPREFIX_PAYMENT = "Y";
	public static final String IDPREFIX_PURCHASEORDER = "O";
	public static final String IDPREFIX_VOUCHER = "V";
	public static final String IDPREFIX_GIFTCARD = "G";
	
	/**
	 * Quick key sections are digit strings, not ints.
	 */
	public static final String QUICKKEY_SECTION_1 = "1";
	public static final String QUICKKEY_SECTION_2 = "2";
	public static final String QUICKKEY_SECTION_3 = "3";
	
	public static final String PAYMENTMETHOD_ATTRIBUTES_EXACTBUTTON = "EXACTBUTTON";
	
	public static final int STAFFGROUP_ROLE_ALL = 0;
	public static final int STAFFGROUP_ROLE_CASHIER = 1;
	
	public static final String TEMPLATE_NAME_SALERECEIPT = "~SaleReceipt";
	public static final String TEMPLATE_NAME_COMPLETIONRECEIPT = "~CompletionReceipt";
	public static final String TEMPLATE_NAME_SALERECEIPTWWW = "~SaleReceiptWWW";
	
	public static final String STAFF_SETTINGS_CLOCKWIDGET = "0";
	public static final String STAFF_SETTINGS_SALEWIDGET = "1";
	
	/**
	 * Multi key-value packing, e.g. a:::1,,,b:::2. The ':::' string is the same one used as the
	 * variation options separator, so the two formats cannot be told apart by that separator
	 * alone.
	 */
	public static final String MKVP_ENTRY_SEPARATOR = ",,,";
	public static final String MKVP_KEYVALUE_SEPARATOR = ":::";
	
	public static final String SALEPAYMENT_INFORMATION_TENDERED = "T";
	
	
	public static final String SETTING_RECEIPTWIDTH_A4 = "A4";
	
	public static final String SETTING_STORAGETYPE_GAZELLE = "GAZELLE";
	public static final String SETTING_STORAGETYPE_DROPBOX = "DROPBOX";
	
	public static final String BRANCH_NAME_STOCKADJUSTMENT = "(Stock Adjustment)";
	public static final String SUPPLIER_NAME_STOCKADJUSTMENT = "(Stock Adjustment)";
	public static final String SUPPLIER_NAME_SELFPRODUCTION = "(Self Production)";
	
	/**
	 * Receipt output modes as ints; AUTO is 0, which is also the default value of an unset int
	 * field.
	 */
	public static final int SETTING_RECEIPTOUTPUT_AUTO = 0;
	public static final int SETTING_RECEIPTOUTPUT_PDF = 1;
	public static final int SETTING_RECEIPTOUTPUT_HTML = 2;

	public static final String IDRESERVATION_ATTRIBUTES_DATE = "ID_DATE";
	
	public static final String ITEM_ITEMDESCRIPTION_RENTAL = "~~RENTAL~~";

}
