package com.obtano.gazelle.server.constant;

public class DatabaseConstant {
	/**
	 * Every table, "tbl" + entity name (many-to-many join tables "tblX_tblY"). The order puts
	 * referenced tables first: backups are written and restored in this order and emptied in
	 * reverse.
	 */
	public static final String[] GAZELLE_TABLES = {
		"tblAudit", "tblBrand", "tblClass", "tblCompany", "tblCountry", "tblCustomerGroup", "tblCustomer",
		"tblMetaData", "tblPaymentMethod", "tblSetting", "tblStaff", "tblStaffGroup", "tblStaffGroup_tblStaff",
		"tblAccessControl", "tblTaxCode", "tblSupplier", "tblBranch", "tblBranch_tblStaff", "tblBrand_tblSupplier",
		"tblGiftCard", "tblIdreservation", "tblItem", "tblDiscount", "tblBranch_tblDiscount", "tblPayment",
		"tblPromotion", "tblBranch_tblPromotion", "tblPurchase", "tblPaymentItem", "tblPurchaseOrder", "tblQuickKey",
		"tblSettlement", "tblStaffLeave", "tblStock", "tblStockCount", "tblStockCountItem", "tblStockOperation",
		"tblTemplate", "tblTerminal", "tblCashActivity", "tblSale", "tblCollection", "tblCollectionPayment",
		"tblNotification", "tblSaleException", "tblSaleItem", "tblOrder", "tblPurchaseItem", "tblSalePayment",
		"tblSettlementActualCollection", "tblStaffAttendance", "tblTransfer", "tblTransferItem", "tblTrigger",
		"tblVoid", "tblVoucher" };
}
