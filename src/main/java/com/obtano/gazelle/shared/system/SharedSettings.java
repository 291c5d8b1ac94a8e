/*
 * Bundles system-wide settings shared with clients: refresh and idle timing, logo and background
 * URLs, server and central-site options, online store options, receipt and report output choices,
 * and quick key settings. The constructor sets a few defaults, and everything else is read and
 * written through plain accessors. The only derived value is useWwwBranch, computed from
 * wwwBranchId.
 */
package com.obtano.gazelle.shared.system;

import com.obtano.gazelle.shared.system.helper.QuickKeySettings;

import java.io.Serializable;

public class SharedSettings implements Serializable {

	private static final long serialVersionUID = -4464700176960312024L;
	/**
	 * Client refresh interval
	 */
	private int clientRefreshInterval;
	/**
	 * Timeout for idle sessions
	 */
	private int clientIdleTimeout;
	/**
	 * Full Logo URL
	 */
	private String clientLogoURL;
	/**
	 * Full background image URL
	 */
	private String backgroundImgURL;
	/**
	 * If in development
	 */
	private boolean development;
	/**
	 * URL of central server in multi branch
	 */
	private String centralServerURL;
	/**
	 * URL of company site
	 */
	private String mainSiteURL;
	/**
	 * Set false explicitly in the constructor and changed only through setStandAlone.
	 */
	private boolean standAlone;
	/**
	 * Checking Server for Updates or not
	 */
	private boolean serverServerUpdateCheck;
	/**
	 * Server Push
	 */
	private boolean serverPush;
	/**
	 * Strong Password
	 */
	private boolean strongPassword;
	/**
	 * Www access privileges
	 */
	private boolean wwwAllowCOD;
	/**
	 * Has no default of its own, so it starts false and is read through isWwwAllowFree.
	 */
	private boolean wwwAllowFree;
	/**
	 * Address Required
	 */
	private boolean wwwRequireAddress;
	/**
	 * Every action will be confirmed
	 */
	private boolean wwwEnforceConfirmation;
	/**
	 * show header/footer on Store
	 */
	private boolean wwwShowStoreHeader;
	/**
	 * Which branch online orders should be targeted to (-1 is special, see useWwwBranch)
	 */
	private int wwwBranchId;
	/**
	 * UI design
	 */
	private boolean clientShowFocusOutline;
	/**
	 * To display or hide quick key button
	 */
	private boolean clientShowQuickKey;
	/**
	 * To automatically print the receipt after payment
	 */
	private boolean clientAutoPrintReceipt;
	/**
	 * To automatically round cash payment
	 */
	private boolean clientAutoCashRounding;
	/**
	 * Display barcode in print receipt
	 */
	private boolean reportPrintReceiptBarcode;
	/**
	 * Which output media to use
	 */
	private int reportOutput;
	/**
	 * Is large receipt used or only one column receipt
	 */
	private boolean isLargeReceipt;
	/**
	 * How many barcodes are allowed to print on a row on paper
	 */
	private int barcodeInRow;
	/**
	 * include below limit item or not
	 */
	private boolean belowStock;
	/**
	 * Gazelle Connector Enable
	 */
	private boolean gazelleConnectorEnabled;
	
	/**
	 * Starts false and is read through isPreventClip.
	 */
	private boolean preventClip;

	/**
	 * Non-null right after construction, since the constructor installs a fresh instance.
	 * setQuickKeySettings can later replace it with any value, including null.
	 */
	private QuickKeySettings quickKeySettings;

	public SharedSettings() {
		// Both timing values start at Integer.MAX_VALUE rather than 0, so a client reading them
		// before they are configured sees the largest int instead of a zero interval.
		setClientRefreshInterval(Integer.MAX_VALUE);
		setClientIdleTimeout(Integer.MAX_VALUE);
		development = false;
		// Development and stand-alone start false, as they would by default, while the update
		// check starts true. All other booleans keep Java's default false, the ints start at 0 and
		// the URLs stay null.
		standAlone = false;
		serverServerUpdateCheck = true;
		// This local variable shadows the field; the field is assigned only through
		// setQuickKeySettings below.
		QuickKeySettings quickKeySettings = new QuickKeySettings();
		// Called with null, so the instance is initialised without any stored settings string.
		quickKeySettings.parseStringSettings(null);
		setQuickKeySettings(quickKeySettings);
	}

	public void setClientRefreshInterval(int clientRefreshInterval) {
		this.clientRefreshInterval = clientRefreshInterval;
	}

	public int getClientRefreshInterval() {
		return clientRefreshInterval;
	}

	public void setClientIdleTimeout(int clientIdleTimeout) {
		this.clientIdleTimeout = clientIdleTimeout;
	}

	public int getClientIdleTimeout() {
		return clientIdleTimeout;
	}

	public void setDevelopment(boolean development) {
		this.development = development;
	}

	public boolean isDevelopment() {
		return development;
	}

	public void setClientLogoURL(String clientLogoURL) {
		this.clientLogoURL = clientLogoURL;
	}

	public String getClientLogoURL() {
		return clientLogoURL;
	}

	public void setStandAlone(boolean standAlone) {
		this.standAlone = standAlone;
	}

	public boolean isStandAlone() {
		return standAlone;
	}

	/**
	 * Writes the serverServerUpdateCheck field, whose name differs from this accessor pair; the
	 * constructor defaults it to true.
	 */
	public void setServerUpdateCheck(boolean serverServerUpdateCheck) {
		this.serverServerUpdateCheck = serverServerUpdateCheck;
	}

	public boolean isServerUpdateCheck() {
		return serverServerUpdateCheck;
	}

	public void setCentralServerURL(String centralServerURL) {
		this.centralServerURL = centralServerURL;
	}

	public String getCentralServerURL() {
		return centralServerURL;
	}

	public void setMainSiteURL(String mainSiteURL) {
		this.mainSiteURL = mainSiteURL;
	}

	public String getMainSiteURL() {
		return mainSiteURL;
	}

	public void setStrongPassword(boolean strongPassword) {
		this.strongPassword = strongPassword;
	}

	public boolean isStrongPassword() {
		return strongPassword;
	}

	/**
	 * Stored as given with no range check, so 0 or negative values pass through to callers; the
	 * field starts at 0.
	 */
	public void setBarcodeInRow(int barcodeInRow) {
		this.barcodeInRow = barcodeInRow;
	}

	public int getBarcodeInRow() {
		return barcodeInRow;
	}

	public void setWwwAllowCOD(boolean wwwAllowCOD) {
		this.wwwAllowCOD = wwwAllowCOD;
	}

	public boolean isWwwAllowCOD() {
		return wwwAllowCOD;
	}

	public boolean isWwwRequireAddress() {
		return wwwRequireAddress;
	}

	public void setWwwRequireAddress(boolean wwwRequireAddress) {
		this.wwwRequireAddress = wwwRequireAddress;
	}

	public void setWwwAllowFree(boolean wwwAllowFree) {
		this.wwwAllowFree = wwwAllowFree;
	}

	public boolean isWwwAllowFree() {
		return wwwAllowFree;
	}

	public void setWwwEnforceConfirmation(boolean wwwEnforceConfirmation) {
		this.wwwEnforceConfirmation = wwwEnforceConfirmation;
	}

	public boolean isWwwEnforceConfirmation() {
		return wwwEnforceConfirmation;
	}

	public boolean isClientShowFocusOutline() {
		return clientShowFocusOutline;
	}

	public void setClientShowFocusOutline(boolean clientShowFocusOutline) {
		this.clientShowFocusOutline = clientShowFocusOutline;
	}

	public void setWwwShowStoreHeader(boolean wwwShowStoreHeader) {
		this.wwwShowStoreHeader = wwwShowStoreHeader;
	}

	public boolean isWwwShowStoreHeader() {
		return wwwShowStoreHeader;
	}

	public boolean isServerPush() {
		return serverPush;
	}

	public void setServerPush(boolean serverPush) {
		this.serverPush = serverPush;
	}

	public boolean isReportPrintReceiptBarcode() {
		return reportPrintReceiptBarcode;
	}

	public void setReportPrintReceiptBarcode(boolean reportPrintReceiptBarcode) {
		this.reportPrintReceiptBarcode = reportPrintReceiptBarcode;
	}

	public boolean isClientShowQuickKey() {
		return clientShowQuickKey;
	}

	public void setClientShowQuickKey(boolean clientShowQuickKey) {
		this.clientShowQuickKey = clientShowQuickKey;
	}

	public boolean isClientAutoPrintReceipt() {
		return clientAutoPrintReceipt;
	}

	public void setClientAutoPrintReceipt(boolean clientAutoPrintReceipt) {
		this.clientAutoPrintReceipt = clientAutoPrintReceipt;
	}

	public boolean isClientAutoCashRounding() {
		return clientAutoCashRounding;
	}

	public void setClientAutoCashRounding(boolean clientAutoCashRounding) {
		this.clientAutoCashRounding = clientAutoCashRounding;
	}

	/**
	 * Reads the isLargeReceipt field. The setter drops the is prefix and is named setLargeReceipt.
	 */
	public boolean isLargeReceipt() {
		return isLargeReceipt;
	}

	public void setLargeReceipt(boolean isLargeReceipt) {
		this.isLargeReceipt = isLargeReceipt;
	}

	public int getReportOutput() {
		return reportOutput;
	}

	/**
	 * Stores whatever int code the caller passes. The constructor sets none, so the value starts
	 * at 0.
	 */
	public void setReportOutput(int reportOutput) {
		this.reportOutput = reportOutput;
	}

	public boolean isBelowStock() {
		return belowStock;
	}

	public void setBelowStock(boolean belowStock) {
		this.belowStock = belowStock;
	}

	public boolean isGazelleConnectorEnabled() {
		return gazelleConnectorEnabled;
	}

	public void setGazelleConnectorEnabled(boolean gazelleConnectorEnabled) {
		this.gazelleConnectorEnabled = gazelleConnectorEnabled;
	}

	public String getBackgroundImgURL() {
		return backgroundImgURL;
	}

	public void setBackgroundImgURL(String backgroundImgURL) {
		this.backgroundImgURL = backgroundImgURL;
	}

	public int getWwwBranchId() {
		return wwwBranchId;
	}

	/**
	 * Passing -1 switches useWwwBranch to true. Any other value, including the starting 0, leaves
	 * it false.
	 */
	public void setWwwBranchId(int wwwBranchId) {
		this.wwwBranchId = wwwBranchId;
	}

	/**
	 * True only when wwwBranchId is exactly -1: for example, 3 or 0 both give false.
	 */
	public boolean useWwwBranch() {
		if (wwwBranchId == -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPreventClip() {
		return preventClip;
	}

	public void setPreventClip(boolean preventClip) {
		this.preventClip = preventClip;
	}

	/**
	 * Returns the held reference, so changes made through it affect these settings directly.
	 */
	public QuickKeySettings getQuickKeySettings() {
		return quickKeySettings;
	}

	/**
	 * Accepts null without a check, after which getQuickKeySettings returns null.
	 */
	public void setQuickKeySettings(QuickKeySettings quickKeySettings) {
		this.quickKeySettings = quickKeySettings;
	}
}
