/*
 * Keeps one settings cache per tenant string, loaded from that tenant's database by refresh and
 * read through typed getters that fall back to defaults. refresh uses one Hibernate session. It
 * reads every TblSetting row into settingsMap, converting each value by its declared type, then
 * loads the "General" customer group and the branches. It keeps the HQ branch and builds an
 * HQ-first sorted branch list. It then builds the access-control and trigger databases, hands them
 * to AccessManager and EventManager, and refreshes the payment gateways. Getters only read
 * in-memory state, so they return defaults or null until refresh has succeeded. Path helpers build
 * filesystem and relative URL locations, adding the tenant segment in cloud mode.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.database.DatabaseConfigurator;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.gateway.AuthorizeNetGateway;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.www.paypal.GazellePaypal;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleProperties;
import com.obtano.gazelle.shared.system.PolicyDatabase;
import com.obtano.gazelle.shared.system.TriggerDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SettingsManager {

	/**
	 * Puts HQ-type branches before all others and orders the rest by code; for example, HQ "Z01",
	 * store "B02" and store "A01" sort as Z01, A01, B02. The type test here is case-sensitive.
	 */
	class BranchComparator implements Comparator<TblBranch> {
		public int compare(TblBranch o1, TblBranch o2) {

			if (o1.getType().equals("HQ") && o2.getType().equals("HQ")) {
				return 0;
			}
			if (o1.getType().equals("HQ")) {
				return -1;
			}
			if (o2.getType().equals("HQ")) {
				return 1;
			}
			return o1.getCode().compareTo(o2.getCode());

		}
	}

	/**
	 * One logger is shared by every tenant's instance.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(SettingsManager.class);

	/**
	 * Registry of one manager per tenant string; it is read and written only inside the
	 * synchronized static methods below.
	 */
	private static Map<String, SettingsManager> INSTANCES = new HashMap<String, SettingsManager>();

	private String tenant;
	/**
	 * Only the setter and getter touch this flag; refresh leaves it as it is.
	 */
	private boolean standAlone = false;
	/**
	 * Values are Boolean, Integer, Double or String depending on each row's stype. The getters
	 * below rely on that when they cast.
	 */
	private Map<String, Object> settingsMap = null;
	/**
	 * Set to the HQ-type branch found by refresh; if several match, the last one in query order
	 * wins.
	 */
	private TblBranch hqTblBranch = null;
	/**
	 * A new list is built on each refresh; it holds only the branches that pass the filters in
	 * refresh, sorted by BranchComparator.
	 */
	private ArrayList<TblBranch> tblBranches = null;
	private PolicyDatabase policyDatabase = null;
	private TriggerDatabase triggerDatabase = null;
	private GazelleProperties gazelleProperties = null;
	private TblCustomerGroup generalTblCustomerGroup = null;
	private PartnerPropertiesServer partnerPropertiesServer = null;
	// settings map keys
	private final static String MAIL_SMTP_HOST_KEY = "mail.smtp.host";
	private final static String MAIL_SMTP_PORT_KEY = "mail.smtp.port";
	private final static String MAIL_SMTP_USERNAME_KEY = "mail.smtp.username";
	private final static String MAIL_SMTP_PASSWORD_KEY = "mail.smtp.password";
	private final static String MAIL_SMTP_TLS_KEY = "mail.smtp.tls";
	private final static String MAIL_SMTP_FROM_KEY = "mail.smtp.from";
	private final static String MAIL_FROM_KEY = "mail.from";
	private final static String MAIL_USEQUEUE_KEY = "mail.usequeue";

	private final static String SMS_PROVIDER_KEY = "sms.provider";
	private final static String SMS_TOKEN_KEY = "sms.token";
	private final static String SMS_URLPATTERN_KEY = "sms.urlpattern";
	private final static String SMS_ORIGINATOR_KEY = "sms.originator";
	private final static String SMS_OUTPUTPATH_KEY = "sms.outputpath";
	private final static String SMS_USEQUEUE_KEY = "sms.usequeue";

	private final static String SERVER_SESSIONCHECK_KEY = "server.sessioncheck";
	private final static String SERVER_BROWSERCHECK_KEY = "server.browsercheck";
	private final static String SERVER_DEVELOPMENT_KEY = "server.development";
	private final static String SERVER_ROOTURL_KEY = "server.rooturl";
	private final static String SERVER_UPDATECHECK_KEY = "server.updatecheck";
	private final static String SERVER_MAXLOGINRETRY_KEY = "server.maxloginretry";
	private final static String SERVER_PUSH_KEY = "server.push";
	private final static String SERVER_AUTOBACKUP_KEY = "server.autobackup";
	private final static String SERVER_GAZELLECONNECTOR_KEY = "server.gazelleconnector";
	private final static String JASPER_ROOTURL_KEY = "jasper.rooturl";
	private final static String STORAGE_TYPE_KEY = "storage.key";
	private final static String STORAGE_CONFIG_KEY = "storage.config";
	private final static String STORAGE_EXTERNALFORLOCAL_KEY = "storage.externalforlocal";

	private final static String CLIENT_REFRESHINTERVAL_KEY = "client.refreshinterval";
	private final static String CLIENT_IDLETIMEOUT_KEY = "client.idletimeout";
	private final static String CLIENT_LOGOURL_KEY = "client.logourl";
	private final static String CLIENT_BACKGROUNDURL_KEY = "client.bgurl";
	private final static String CLIENT_SHOWFOCUSOUTLINE_KEY = "client.show.focusoutline";
	private final static String CLIENT_SHOWQUICKKEY_KEY = "client.show.quickkey";
	private final static String CLIENT_AUTOPRINTRECEIPT_KEY = "client.auto.printreceipt";
	private final static String CLIENT_AUTOCASHROUNDING_KEY = "client.auto.cashrounding";
	private final static String CLIENT_PREVENTCLIP_KEY = "client.preventclip";
	private final static String CLIENT_QUICKKEY_KEY = "client.quickkey";

	private final static String REPORT_PRINTRECEIPTBARCODE_KEY = "report.print.receiptbarcode";
	private final static String REPORT_RECEIPTWIDTH_KEY = "report.receiptwidth";
	private final static String REPORT_RECEIPTOUTPUT_KEY = "report.receiptoutput";

	private final static String BEHAVIOUR_MINDEPOSIT_KEY = "behaviour.mindeposit";
	private final static String BEHAVIOUR_MAXROUNDINGERROR_KEY = "behaviour.maxroundingerror";
	private final static String BEHAVIOUR_SHIPPINGDAY_KEY = "behaviour.shippingday";
	private final static String BEHAVIOUR_MINPRICEEQUALSSELLING_KEY = "behaviour.minpriceequalsselling";
	private final static String BEHAVIOUR_BARCODETYPE_KEY = "behaviour.barcodetype";
	private final static String BEHAVIOUR_BARCODEBRAND_KEY = "behaviour.barcodebrand";
	private final static String BEHAVIOUR_BARCODEINROW_KEY = "behaviour.barcodeinrow";
	private final static String BEHAVIOUR_ALLOWNEGATIVESALE_KEY = "behaviour.allownegativesale";
	private final static String BEHAVIOUR_ALLOWZEROSALE_KEY = "behaviour.allowzerosale";
	private final static String BEHAVIOUR_ALLOWNEGATIVEPURCHASE_KEY = "behaviour.allownegativepurchase";
	private final static String BEHAVIOUR_REQUIRESTRONGPASSWORD_KEY = "behaviour.requirestrongpassword";
	private final static String BEHAVIOUR_SALEPOINTSMULTIPLIER_KEY = "behaviour.salepointsmultiplier";
	private final static String BEHAVIOUR_TRACKSTAFFATTENDANCE_KEY = "behaviour.trackstaffattendance";
	private final static String BEHAVIOUR_TRACKGIFTCARDVALUE_KEY = "behaviour.trackgiftcardvalue";
	private final static String BEHAVIOUR_TRACKCUSTOMERACCOUNTVALUE_KEY = "behaviour.trackcustomeraccountvalue";
	private final static String BEHAVIOUR_TRACKCUSTOMERPOINTSVALUE_KEY = "behaviour.trackcustomerpointsvalue";
	private final static String BEHAVIOUR_RECURSEDEPTH_KEY = "behaviour.recursedepth";
	private final static String BEHAVIOUR_TRACKVOUCHER_KEY = "behaviour.trackvoucher";
	private final static String BEHAVIOUR_SHOWREPORTLOGO_KEY = "behaviour.showreportlogo";
	private final static String BEHAVIOUR_COSTINCLUDESTAX_KEY = "behaviour.costincludestax";
	private final static String BEHAVIOUR_BELOWSTOCK_KEY = "behaviour.belowstock";

	private final static String WWW_MAINSITEURL_KEY = "www.mainsite.url";
	private final static String WWW_ALLOWCOD_KEY = "www.allow.cod";
	private final static String WWW_ALLOWFREE_KEY = "www.allow.free";
	private final static String WWW_ENFORCECONFIRMATION_KEY = "www.enforce.confirmation";
	private final static String WWW_REQUIREADDRESS_KEY = "www.require.address";
	private final static String WWW_SHOWSTOREHEADER_KEY = "www.show.storeheader";
	private final static String WWW_BRANCHID = "www.branchid";

	/**
	 * Private, so instances come only from getInstance; a new instance has an empty map and no
	 * branches until refresh runs.
	 */
	private SettingsManager(String tenant) {
		this.tenant = tenant;
		settingsMap = new HashMap<String, Object>();
	}

	/**
	 * Creates the tenant's manager lazily on first request; the class-level lock makes two threads
	 * asking for the same tenant receive the same object.
	 */
	public static synchronized SettingsManager getInstance(String tenant) {
		SettingsManager instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new SettingsManager(tenant);
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	/**
	 * Drops the tenant from the registry only; callers that already hold the instance can keep
	 * using it, and the next getInstance builds a fresh, unrefreshed one.
	 */
	public static synchronized void removeInstance(String tenant) {
		INSTANCES.remove(tenant);
	}

	@SuppressWarnings("unchecked")
	public void refresh() throws GazelleException {
		String methodName = "refresh";
		logger.enterMethod(methodName);

		Session session = null;
		Transaction tx = null;

		// Cleared before the query runs, so while refresh is in progress, getters return defaults
		// for keys not yet reloaded. A refresh that fails partway leaves only the rows read before
		// the failure.
		settingsMap.clear();

		try {

			String queryString = "from TblSetting";
			// This single session serves every query here and is passed to initPolicyDatabase,
			// initTriggerDatabase and both gateway refreshes, so all of them must finish before
			// the finally block closes it.
			session = HibernateContext.getSessionFactory(tenant).openSession();
			tx = session.beginTransaction();

			Query query = session.createQuery(queryString);
			List<TblSetting> list = query.list();

			Iterator<TblSetting> tblSettingIterator = list.iterator();
			while (tblSettingIterator.hasNext()) {
				TblSetting tblSetting = tblSettingIterator.next();
				String key = tblSetting.getSkey();
				String value = tblSetting.getSvalue();
				// skip empty value strings as getter methods will return
				// default value, and settings map is easier to debug when it
				// doesn't contain empty keys
				if (value == null || value.isEmpty()) {
					continue;
				}
				// The stype match ignores case. A value that fails to parse, such as INTEGER
				// "abc", throws NumberFormatException, and the outer catch turns it into a
				// GazelleException that aborts the refresh. parseBoolean never throws; any text
				// other than "true" in any case becomes false.
				if (tblSetting.getStype().equalsIgnoreCase("BOOLEAN")) {
					Boolean boolValue = Boolean.parseBoolean(value);
					settingsMap.put(key, boolValue);
					continue;
				}
				if (tblSetting.getStype().equalsIgnoreCase("INTEGER")) {
					Integer intValue = Integer.parseInt(value);
					settingsMap.put(key, intValue);
					continue;
				}
				if (tblSetting.getStype().equalsIgnoreCase("DOUBLE")) {
					Double dblValue = Double.parseDouble(value);
					settingsMap.put(key, dblValue);
					continue;
				}
				// Any other stype, including an unknown one, is stored as the raw string, which
				// only getStringValue can return as-is.
				settingsMap.put(key, value);
			}

			// The name must match "General" exactly. If several groups match, the first returned
			// is used; if none match, the refresh fails.
			queryString = "from TblCustomerGroup where name='General'";
			query = session.createQuery(queryString);
			List<TblCustomerGroup> customerGroups = query.list();
			if (customerGroups.isEmpty()) {
				throw new GazelleException("No general customer group found");
			}
			setGeneralTblCustomerGroup(customerGroups.get(0));

			// The fetch joins load country, supplier and tax code in the same query, so these
			// associations can still be read after the session is closed.
			queryString = "from TblBranch branch left join fetch branch.tblCountry country left join fetch branch.tblSupplier supplier left join fetch branch.tblTaxCode taxCode";
			query = session.createQuery(queryString);
			List<TblBranch> branches = query.list();
			if (branches.isEmpty()) {
				throw new GazelleException("No branch found");
			}

			for (TblBranch tblBranch : branches) {
				logger.debug(methodName, "tblBranch : " + tblBranch.getName());

				if (tblBranch.getTblTaxCode() != null) {
					// The call exists only to load the tax code while the session is open; its
					// result is discarded. The same pattern appears for the other getters called
					// without using their value below.
					tblBranch.getTblTaxCode().getTaxRate();
				}

				// Unlike the filter and comparator below, this HQ test ignores case.
				if (tblBranch.getType().equalsIgnoreCase("HQ")) {
					hqTblBranch = tblBranch;
				}
			}

			if (hqTblBranch == null) {
				throw new GazelleException("HQ branch error");
			}
			// The HQ branch must have a supplier. A null supplier throws NullPointerException,
			// which the outer catch wraps in GazelleException.
			hqTblBranch.getTblSupplier().getName();

			tblBranches = new ArrayList<TblBranch>();

			for (TblBranch tblBranch : branches) {
				// Country fields are loaded for every branch, including those skipped next, so
				// each branch is required to have a country.
				tblBranch.getTblCountry().getExchangeRate();
				tblBranch.getTblCountry().getTimeOffsetMinutes();
				tblBranch.getTblCountry().getCurrency();

				// include internet sales branch "WWW"

				if (!tblBranch.getType().equals("HQ")
						&& !tblBranch.getType().equals("WWW")
						&& (!tblBranch.isActive() || !tblBranch.isPhysical())) {
					// Drops inactive or non-physical branches unless their type is exactly "HQ" or
					// "WWW". For example, an inactive store is dropped, while an inactive WWW
					// branch goes on to the WWW check below.
					continue;
				}
				tblBranch.getTblCountry().getName();

				if (tblBranch.getTblSupplier() != null) {
					tblBranch.getTblSupplier().getName();
				}

				Iterator<TblTerminal> it;

				// Walking the terminals loads the collection and each terminal's name before the
				// session closes.
				if (tblBranch.getTblTerminals() != null) {
					it = tblBranch.getTblTerminals().iterator();
					while (it.hasNext()) {
						it.next().getName();
					}
				}

				if (tblBranch.getTblTaxCode() != null) {
					tblBranch.getTblTaxCode().getTaxRate();
				}
				if (tblBranch.getType().equals("WWW")
						&& (getWWWBranchId() != null && getWWWBranchId() != -1
								|| !EntitlementManager.getInstance(tenant)
										.getGazelleEntitlement()
										.isWWWEnabled())) {
					continue;
				}

				tblBranches.add(tblBranch);
			}

			// Sorting happens after filtering, so the list starts with the HQ branch if it passed
			// the filters, which it always does by type.
			Collections.sort(tblBranches, new BranchComparator());

			// Both builds use the open session, and a failure in either aborts the refresh.
			initPolicyDatabase(session);
			initTriggerDatabase(session);

			// Gateway refresh failures are only logged at debug level and do not stop the rest of
			// refresh.
			try {
				GazellePaypal.getInstance(tenant).refresh(session);
			} catch (Exception e) {
				logger.debug(methodName, "Exception in GazellePaypal init");
			}

			try {
				AuthorizeNetGateway.getInstance(tenant).refresh(session);
			} catch (Exception e) {
				logger.debug(methodName,
						"Exception in AuthorizeNetGateway init");
			}

			// Replaces any value given earlier through setGazelleProperties.
			gazelleProperties = SystemInit.getInstance()
					.getGazelleProperties();
			// getServerRootURL falls back to this object when no root URL setting exists, so it
			// must be loaded before that getter is used.
			partnerPropertiesServer = PartnerManager.getInstance()
					.getPartnerPropertiesServer(tenant);

		} catch (Exception e) {
			// Callers only ever see GazelleException; other exceptions are wrapped.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else {
				throw new GazelleException(e);
			}
		} finally {
			// The commit runs even after an exception, since the transaction only reads. Errors
			// from commit or close are logged and swallowed so they do not replace the exception
			// already propagating.
			try {
				if (tx != null)
					tx.commit();
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}

		// at this point, all database resources should be released
		logger.debug(methodName, "Refreshed settingsMap : "
				+ settingsMap.toString());

		logger.exitMethod(methodName);
	}

	/**
	 * For example, in cloud mode with base path "/srv/app" and tenant "t1" this gives
	 * "/srv/app/tmp/gazelle/t1"; otherwise it gives "/srv/app/tmp/gazelle".
	 */
	public String getTemporaryDirectory() {
		String tempPath = getBaseServerPath() + "/tmp/gazelle";
		if (SystemConstant.isCloud()) {
			tempPath += "/" + tenant;
		}
		return tempPath;
	}

	/**
	 * Relative counterpart of getTemporaryDirectory with the same tenant rule.
	 */
	public String getTemporaryDirectoryURL() {
		String tempPath = "./tmp/gazelle";
		if (SystemConstant.isCloud()) {
			tempPath += "/" + tenant;
		}
		return tempPath;
	}

	/**
	 * For example, cloud mode, tenant "t1" and isPublic true give base + "/storage/t1/__public";
	 * the public flag is applied after the tenant segment.
	 */
	public String getLocalStorageDirectory(boolean isPublic) {
		String storagePath = getBaseServerPath() + "/storage";
		if (SystemConstant.isCloud()) {
			storagePath += "/" + tenant;
		}
		if (isPublic) {
			storagePath += "/__public";
		}
		return storagePath;
	}

	/**
	 * Relative counterpart of getLocalStorageDirectory, built in the same order.
	 */
	public String getLocalStorageDirectoryURL(boolean isPublic) {
		String storagePath = "./storage";
		if (SystemConstant.isCloud()) {
			storagePath += "/" + tenant;
		}
		if (isPublic) {
			storagePath += "/__public";
		}
		return storagePath;
	}

	/**
	 * Both storage subpaths are relative and end with a slash, so callers append file names
	 * directly.
	 */
	public String getStorageUploadPath() {
		return "uploads/";
	}

	public String getStorageBackupPath() {
		return "backups/";
	}

	/**
	 * Log locations have no tenant segment, even in cloud mode.
	 */
	public String getLogDirectory() {
		String logPath = "";
		logPath = getBaseServerPath() + "/war/logs";
		return logPath;
	}

	public String getLogFile() {
		String logPath = "";
		logPath = getBaseServerPath() + "/war/logs/pos.log";
		return logPath;
	}

	public static String getBaseServerPath() {
		return SystemInit.getInstance().getBaseServerPath();
	}

	public int getDatabaseVersion() {
		return DatabaseConfigurator.getInstance(tenant).getDatabaseVersion();
	}

	/**
	 * Report definitions are located under the compiled classes folder beneath the base path.
	 */
	public static String getReportDefPath() {
		return getBaseServerPath()
				+ "/WEB-INF/classes/com/obtano/gazelle/server/report/def";
	}

	public String getServerGazelleConnector() {
		return getStringValue(SERVER_GAZELLECONNECTOR_KEY);
	}

	public String getStorageType() {
		return getStringValue(STORAGE_TYPE_KEY);
	}

	public String getStorageConfig() {
		return getStringValue(STORAGE_CONFIG_KEY);
	}

	public Boolean getStorageExternalForLocal() {
		return getBooleanValue(STORAGE_EXTERNALFORLOCAL_KEY, true);
	}

	public String getMailFrom() {
		return getStringValue(MAIL_FROM_KEY);
	}

	public String getMailSMTPFrom() {
		return getStringValue(MAIL_SMTP_FROM_KEY);
	}

	public String getMailSMTPHost() {
		return getStringValue(MAIL_SMTP_HOST_KEY);
	}

	public String getMailSMTPUsername() {
		return getStringValue(MAIL_SMTP_USERNAME_KEY);
	}

	public String getMailSMTPPassword() {
		return getStringValue(MAIL_SMTP_PASSWORD_KEY);
	}

	public String getWWWMainSiteURL() {
		return getStringValue(WWW_MAINSITEURL_KEY);
	}

	public String getBehaviourBarcodeType() {
		return getStringValue(BEHAVIOUR_BARCODETYPE_KEY);
	}

	public String getBehaviourBarcodeBrand() {
		return getStringValue(BEHAVIOUR_BARCODEBRAND_KEY);
	}

	/**
	 * Without a port setting, the default follows the TLS flag: 587 when TLS is on, otherwise 25.
	 * A stored port must have stype INTEGER; a string value would fail the cast with
	 * ClassCastException.
	 */
	public int getMailSMTPPort() {
		if (settingsMap.get(MAIL_SMTP_PORT_KEY) == null) {
			if (getMailSMTPTLS()) {
				return 587;
			} else {
				return 25;
			}
		}
		return (Integer) settingsMap.get(MAIL_SMTP_PORT_KEY);
	}

	public Boolean getClientAutoCashRounding() {
		return getBooleanValue(CLIENT_AUTOCASHROUNDING_KEY, true);
	}

	public Boolean getClientPreventClip() {
		return getBooleanValue(CLIENT_PREVENTCLIP_KEY, false);
	}

	public Boolean getMailSMTPTLS() {
		return getBooleanValue(MAIL_SMTP_TLS_KEY, false);
	}

	public Boolean getMailUseQueue() {
		return getBooleanValue(MAIL_USEQUEUE_KEY, true);
	}

	public Boolean getSMSUseQueue() {
		return getBooleanValue(SMS_USEQUEUE_KEY, true);
	}

	public Boolean getBehaviourShowReportLogo() {
		return getBooleanValue(BEHAVIOUR_SHOWREPORTLOGO_KEY, false);
	}

	public Boolean getBehaviourCostIncludesTax() {
		return getBooleanValue(BEHAVIOUR_COSTINCLUDESTAX_KEY, false);
	}

	public Boolean getBehaviourBelowStock() {
		return getBooleanValue(BEHAVIOUR_BELOWSTOCK_KEY, true);
	}

	public Boolean getWWWAllowCOD() {
		return getBooleanValue(WWW_ALLOWCOD_KEY, false);
	}

	public Boolean getWWWAllowFree() {
		return getBooleanValue(WWW_ALLOWFREE_KEY, false);
	}

	public Boolean getWWWEnforceConfirmation() {
		return getBooleanValue(WWW_ENFORCECONFIRMATION_KEY, true);
	}

	public Boolean getWWWRequireAddress() {
		return getBooleanValue(WWW_REQUIREADDRESS_KEY, true);
	}

	public Boolean getWWWShowStoreHeader() {
		return getBooleanValue(WWW_SHOWSTOREHEADER_KEY, true);
	}

	/**
	 * Defaults to 1 when unset. refresh treats any value other than -1 as a reason to leave the
	 * WWW branch out of the branch list.
	 */
	public Integer getWWWBranchId() {
		return getIntegerValue(WWW_BRANCHID, 1);
	}

	public Boolean getClientShowQuickKey() {
		return getBooleanValue(CLIENT_SHOWQUICKKEY_KEY, true);
	}

	public Boolean getReportPrintReceiptBarcode() {
		return getBooleanValue(REPORT_PRINTRECEIPTBARCODE_KEY, true);
	}

	public Boolean getServerSessionCheck() {
		return getBooleanValue(SERVER_SESSIONCHECK_KEY, false);
	}

	public Boolean getServerUpdateCheck() {
		return getBooleanValue(SERVER_UPDATECHECK_KEY, false);
	}

	public Boolean getServerBrowserCheck() {
		return getBooleanValue(SERVER_BROWSERCHECK_KEY, false);
	}

	public Boolean getServerPush() {
		return getBooleanValue(SERVER_PUSH_KEY, true);
	}

	public Boolean getClientShowFocusOutline() {
		return getBooleanValue(CLIENT_SHOWFOCUSOUTLINE_KEY, true);
	}

	public Boolean getServerDevelopment() {
		return getBooleanValue(SERVER_DEVELOPMENT_KEY, false);
	}

	public String getSMSToken() {
		return getStringValue(SMS_TOKEN_KEY);
	}

	public String getSMSOriginator() {
		return getStringValue(SMS_ORIGINATOR_KEY);
	}

	public String getSMSURLPattern() {
		return getStringValue(SMS_URLPATTERN_KEY);
	}

	public String getSMSProvider() {
		return getStringValue(SMS_PROVIDER_KEY);
	}

	public String getSMSOutputPath() {
		return getStringValue(SMS_OUTPUTPATH_KEY);
	}

	/**
	 * In offline mode, this getter and getClientBackgroundImgURL below return an empty string
	 * regardless of the setting.
	 */
	public String getClientLogoURL() {
		if (SystemConstant.isOffline()) {
			return "";
		}
		return getStringValue(CLIENT_LOGOURL_KEY);
	}

	public String getClientBackgroundImgURL() {
		if (SystemConstant.isOffline()) {
			return "";
		}
		return getStringValue(CLIENT_BACKGROUNDURL_KEY);
	}

	/**
	 * A blank or missing setting falls back to the partner root URL. The tenant parameter is added
	 * unless "a=" already appears anywhere in the URL. For example, "host/pos" becomes
	 * "host/pos/?a=t1&", and "host/pos?x=1" becomes "host/pos?x=1&a=t1&".
	 */
	public String getServerRootURL() {
		String url = getStringValue(SERVER_ROOTURL_KEY);
		if (url == null || url.trim().isEmpty()) {
			url = partnerPropertiesServer.getRootURL();
		}
		// append the tenant parameter
		if (!url.contains("a=")) {

			if (url.contains("?")) {
				url += "&";
			} else {
				url += "/?";
			}
			url += "a=" + tenant + "&";
		}

		return url;
	}

	public String getJasperRootURL() {
		return getStringValue(JASPER_ROOTURL_KEY);
	}

	public Integer getBehaviourBarcodeInRow() {
		return getIntegerValue(BEHAVIOUR_BARCODEINROW_KEY, 3);
	}

	public Integer getClientRefreshInterval() {
		return getIntegerValue(CLIENT_REFRESHINTERVAL_KEY, 900000);
	}

	public String getReportReceiptWidth() {
		return getStringValue(REPORT_RECEIPTWIDTH_KEY);
	}

	public Integer getReportReceiptOutput() {
		return getIntegerValue(REPORT_RECEIPTOUTPUT_KEY, 0);
	}

	/**
	 * The value is raised to at least 120000, so a setting of 60000 yields 120000. The default is
	 * 600000.
	 */
	public Integer getClientIdleTimeout() {
		int timeout = getIntegerValue(CLIENT_IDLETIMEOUT_KEY, 600000);
		if (timeout < 120000) {
			timeout = 120000;
		}
		return timeout;
	}

	public String getServerAutoBackup() {
		return getStringValue(SERVER_AUTOBACKUP_KEY);
	}

	public String getClientQuickKey() {
		return getStringValue(CLIENT_QUICKKEY_KEY);
	}

	/**
	 * Always false; no setting is consulted.
	 */
	public Boolean getBehaviourNewReceiptNo() {
		return false;
	}

	public Integer getBehaviourMinDeposit() {
		return getIntegerValue(BEHAVIOUR_MINDEPOSIT_KEY, 0);
	}

	public Integer getBehaviourShippingDay() {
		return getIntegerValue(BEHAVIOUR_SHIPPINGDAY_KEY, 0);
	}

	public Integer getServerMaxLoginRetry() {
		return getIntegerValue(SERVER_MAXLOGINRETRY_KEY, 5);
	}

	public Boolean getClientAutoPrintReceipt() {
		return getBooleanValue(CLIENT_AUTOPRINTRECEIPT_KEY, false);
	}

	public Integer getBehaviourRecurseDepth() {
		return getIntegerValue(BEHAVIOUR_RECURSEDEPTH_KEY, 0);
	}

	public Boolean getBehaviourAllowNegativeSale() {
		return getBooleanValue(BEHAVIOUR_ALLOWNEGATIVESALE_KEY, true);
	}

	public Boolean getBehaviourAllowZeroSale() {
		return getBooleanValue(BEHAVIOUR_ALLOWZEROSALE_KEY, true);
	}

	public Boolean getBehaviourRequireStrongPassword() {
		return getBooleanValue(BEHAVIOUR_REQUIRESTRONGPASSWORD_KEY, true);
	}

	public Boolean getBehaviourAllowNegativePurchase() {
		return getBooleanValue(BEHAVIOUR_ALLOWNEGATIVEPURCHASE_KEY, true);
	}

	public Boolean getBehaviourTrackGiftCardValue() {
		return getBooleanValue(BEHAVIOUR_TRACKGIFTCARDVALUE_KEY, true);
	}

	public Boolean getBehaviourTrackVoucher() {
		return getBooleanValue(BEHAVIOUR_TRACKVOUCHER_KEY, true);
	}

	public Boolean getBehaviourTrackStaffAttendance() {
		return getBooleanValue(BEHAVIOUR_TRACKSTAFFATTENDANCE_KEY, false);
	}

	public Boolean getBehaviourTrackCustomerAccountValue() {
		return getBooleanValue(BEHAVIOUR_TRACKCUSTOMERACCOUNTVALUE_KEY, true);
	}

	public Boolean getBehaviourTrackCustomerPointsValue() {
		return getBooleanValue(BEHAVIOUR_TRACKCUSTOMERPOINTSVALUE_KEY, true);
	}

	public Boolean getBehaviourMinPriceEqualsSelling() {
		return getBooleanValue(BEHAVIOUR_MINPRICEEQUALSSELLING_KEY, false);
	}

	public Double getBehaviourSalePointsMultiplier() {
		return getDoubleValue(BEHAVIOUR_SALEPOINTSMULTIPLIER_KEY, 0.0);
	}

	public Double getBehaviourMaxRoundingError() {
		return getDoubleValue(BEHAVIOUR_MAXROUNDINGERROR_KEY, 0.0);
	}

	/**
	 * Never returns null: a missing key gives "". A key stored with a typed value, such as an
	 * Integer, throws ClassCastException here.
	 */
	protected String getStringValue(String key) {
		if (settingsMap.get(key) == null) {
			return "";
		}
		return (String) settingsMap.get(key);
	}

	/**
	 * Returns a stored Boolean directly and parses a String. Any other type fails the cast inside
	 * the try and yields the default; for example, an Integer stored under a boolean key returns
	 * defaultValue.
	 */
	protected Boolean getBooleanValue(String key, boolean defaultValue) {
		Object value = settingsMap.get(key);
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Boolean)
			return (Boolean) value;

		try {

			return (Boolean.parseBoolean((String) value));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Returns a stored Integer directly and parses a String; for example, "12" gives 12, while
	 * "1.5" or a stored Double gives defaultValue.
	 */
	protected Integer getIntegerValue(String key, Integer defaultValue) {
		Object value = settingsMap.get(key);
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Integer)
			return (Integer) value;

		try {

			return (Integer.parseInt((String) value));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Returns a stored Double directly and parses a String. A stored Integer is not converted and
	 * yields defaultValue.
	 */
	protected Double getDoubleValue(String key, Double defaultValue) {
		Object value = settingsMap.get(key);
		if (value == null) {
			return defaultValue;
		}

		if (value instanceof Double)
			return (Double) value;

		try {

			return (Double.parseDouble((String) value));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Null until a refresh has found an HQ branch.
	 */
	public TblBranch getHQTblBranch() {
		return hqTblBranch;
	}

	/**
	 * Returns the field itself, so changes made by callers affect this cache until the next
	 * refresh replaces the list.
	 */
	public ArrayList<TblBranch> getTblBranches() {
		return tblBranches;
	}

	/**
	 * Loads access-control rows with a left outer join to their staff group, keeps only the active
	 * ones, and installs the resulting PolicyDatabase on the tenant's AccessManager. The session
	 * must be open, and refresh supplies it.
	 */
	@SuppressWarnings("unchecked")
	private void initPolicyDatabase(Session session) throws GazelleException {
		String methodName = "initPolicyDatabase";
		logger.enterMethod(methodName, session);

		// join type 1: left outer join
		Criteria q = session.createCriteria(TblAccessControl.class,
				"accessControl").createAlias("accessControl.tblStaffGroup",
				"staffGroup", 1);

		List<TblAccessControl> list = q.list();
		ArrayList<TblAccessControl> data = new ArrayList<TblAccessControl>();
		for (TblAccessControl acl : list) {
			if (acl.isActive()) {
				data.add(acl);
			}
		}

		logger.debug(methodName, "Policy Database : " + data.toString());

		policyDatabase = new PolicyDatabase(data);
		AccessManager am = AccessManager.getInstance(tenant);
		am.setPolicyDatabase(policyDatabase);

		logger.exitMethod(methodName);
	}

	/**
	 * Loads all trigger rows, keeps the active ones, and installs the resulting TriggerDatabase on
	 * the tenant's EventManager, in the same session as refresh.
	 */
	@SuppressWarnings("unchecked")
	private void initTriggerDatabase(Session session) throws GazelleException {
		String methodName = "initTriggerDatabase";
		logger.enterMethod(methodName, session);

		Criteria q = session.createCriteria(TblTrigger.class, "trigger");
		List<TblTrigger> list = q.list();
		ArrayList<TblTrigger> data = new ArrayList<TblTrigger>();

		for (TblTrigger trigger : list) {
			if (trigger.isActive()) {
				data.add(trigger);
			}
		}

		logger.debug(methodName, "Trigger Database : " + data.toString());

		triggerDatabase = new TriggerDatabase(data);
		EventManager em = EventManager.getInstance(tenant);
		em.setTriggerDatabase(triggerDatabase);

		logger.exitMethod(methodName);
	}

	public PolicyDatabase getPolicyDatabase() {
		return policyDatabase;
	}

	public TriggerDatabase getTriggerDatabase() {
		return triggerDatabase;
	}

	public void setStandAlone(boolean standAlone) {
		this.standAlone = standAlone;
	}

	public boolean isStandAlone() {
		return standAlone;
	}

	/**
	 * The tenant segment is added only in cloud mode and only when the base path is non-null, so
	 * this can return null.
	 */
	public String getAppDataPath() {
		String appDataPath = SystemInit.getInstance().getAppDataPath();
		if (SystemConstant.isCloud() && appDataPath != null) {
			appDataPath += "/" + tenant;
		}

		return appDataPath;
	}

	/**
	 * The next refresh overwrites this value with the one from SystemInit.
	 */
	public void setGazelleProperties(GazelleProperties gazelleProperties) {
		this.gazelleProperties = gazelleProperties;
	}

	public GazelleProperties getGazelleProperties() {
		return gazelleProperties;
	}

	public TblCustomerGroup getGeneralTblCustomerGroup() {
		return generalTblCustomerGroup;
	}

	/**
	 * refresh sets this to the group named "General"; a value set here lasts only until the next
	 * refresh.
	 */
	public void setGeneralTblCustomerGroup(
			TblCustomerGroup generalTblCustomerGroup) {
		this.generalTblCustomerGroup = generalTblCustomerGroup;
	}

	/**
	 * Null until refresh has completed that step.
	 */
	public PartnerPropertiesServer getPartnerPropertiesServer() {
		return partnerPropertiesServer;
	}

}
