/*
 * Holds process-wide tenant state: the initialised tenants with their last heartbeat, and the
 * tenant properties that give each cloud tenant its partner and database. initialiseTenant brings
 * a tenant up through DatabaseConfigurator, EntitlementManager and SettingsManager, and
 * tenantHeartbeat renews its time. cleanUpTenants removes idle tenants through removeTenant, which
 * drops every per-tenant singleton so that the next initialiseTenant builds them afresh. The
 * tenant properties come from the URL, from the file, or from the file merged over the current
 * set. Each load builds a new Properties object and then swaps the field, so a failed load keeps
 * the old set.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.database.DatabaseConfigurator;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.gateway.AuthorizeNetGateway;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.storage.DropboxStorage;
import com.obtano.gazelle.server.storage.LocalStorage;
import com.obtano.gazelle.server.util.NetUtil;
import com.obtano.gazelle.server.www.paypal.GazellePaypal;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.exception.GazelleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Starts and stops tenants. A tenant counts as initialised once its database configuration has
 * been tried, even when the database is not reachable, so that DatabaseInit can still run.
 * Tenant properties (cloud) hold "<tenant>.partner", ".jdbcurl", ".username", ".password" and
 * ".catalog".
 */
public class TenantManager {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TenantManager.class);

	/**
	 * One hour: 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final long TENANT_IDLE_MILLIS = 60 * 60 * 1000;

	private static TenantManager INSTANCE = null;

	/**
	 * Any non-null value marks the standalone edition for every tenant initialised afterwards.
	 */
	private String standAloneInitParameter = null;
	// tenant -> last heartbeat
	private Map<String, Date> initialisedTenants = new ConcurrentHashMap<String, Date>();
	/**
	 * Always replaced as a whole rather than changed in place.
	 */
	private Properties tenantProperties = new Properties();

	/**
	 * Plain holder for one tenant's connection values, any of which except the URL may be null.
	 */
	public static class TenantDatabase {
		private String jdbcUrl;
		private String username;
		private String password;
		private String catalog;

		public TenantDatabase(String jdbcUrl, String username, String password, String catalog) {
			this.jdbcUrl = jdbcUrl;
			this.username = username;
			this.password = password;
			this.catalog = catalog;
		}

		public String getJdbcUrl() {
			return jdbcUrl;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getCatalog() {
			return catalog;
		}
	}

	private TenantManager() {
	}

	public static synchronized TenantManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TenantManager();
		}
		return INSTANCE;
	}

	/**
	 * Configures the database and session factory, then loads the entitlement before the
	 * settings, which read it. Runs again on an initialised tenant to reload it.
	 */
	public synchronized void initialiseTenant(String tenant) throws GazelleException {
		String methodName = "initialiseTenant";
		logger.enterMethod(methodName, tenant);

		SettingsManager settingsManager = SettingsManager.getInstance(tenant);
		// Set before the database is configured, so everything that follows sees the right
		// edition.
		settingsManager.setStandAlone(standAloneInitParameter != null);

		// When the database cannot be reached, the entitlement and settings are not loaded, yet
		// the tenant is still recorded below.
		if (DatabaseConfigurator.getInstance(tenant).configureDatabase()) {
			EntitlementManager.getInstance(tenant).refreshGazelleEntitlement();
			settingsManager.refresh();
		} else {
			logger.error(methodName, "Database not accessible : " + tenant);
		}
		// Overwrites the heartbeat on re-initialisation.
		initialisedTenants.put(tenant, new Date());

		logger.exitMethod(methodName);
	}

	public boolean isInitialised(String tenant) {
		// The null check is needed because ConcurrentHashMap.containsKey throws
		// NullPointerException on null.
		return tenant != null && initialisedTenants.containsKey(tenant);
	}

	public List<String> getAllInitialisedTenants() {
		return new ArrayList<String>(initialisedTenants.keySet());
	}

	public void tenantHeartbeat(String tenant) {
		if (isInitialised(tenant)) {
			// replace only changes an existing key, so a tenant removed between the check and this
			// call is not added back.
			initialisedTenants.replace(tenant, new Date());
		}
	}

	public synchronized void removeTenant(String tenant) {
		String methodName = "removeTenant";
		logger.enterMethod(methodName, tenant);

		// Removed from the map first, so isInitialised is already false while the per-tenant
		// objects are dropped.
		initialisedTenants.remove(tenant);
		HibernateContext.remove(tenant);
		DatabaseConfigurator.removeInstance(tenant);
		EntitlementManager.removeInstance(tenant);
		SettingsManager.removeInstance(tenant);
		AccessManager.removeInstance(tenant);
		EventManager.removeInstance(tenant);
		TemplateManager.removeInstance(tenant);
		GazellePaypal.removeInstance(tenant);
		AuthorizeNetGateway.removeInstance(tenant);
		LocalStorage.removeInstance(tenant);
		DropboxStorage.removeInstance(tenant);

		logger.exitMethod(methodName);
	}

	/**
	 * Stops every tenant but the main one that had no heartbeat for TENANT_IDLE_MILLIS.
	 */
	public synchronized void cleanUpTenants() {
		// Example: a tenant whose last heartbeat was 61 minutes ago has a time below now -
		// 3,600,000 and is removed; one seen 59 minutes ago stays.
		long limit = System.currentTimeMillis() - TENANT_IDLE_MILLIS;
		// Iterates over a copy of the keys, so removeTenant can change the map during the loop.
		for (String tenant : getAllInitialisedTenants()) {
			if (!tenant.equals(SystemConstant.TENANT_MAIN) && initialisedTenants.get(tenant).getTime() < limit) {
				removeTenant(tenant);
			}
		}
	}

	public String getStandAloneInitParameter() {
		return standAloneInitParameter;
	}

	public void setStandAloneInitParameter(String standAloneInitParameter) {
		this.standAloneInitParameter = standAloneInitParameter;
	}

	public String getPartnerFromTenant(String tenant) {
		return tenantProperties.getProperty(tenant + ".partner");
	}

	public TenantDatabase getTenantDatabase(String tenant) throws GazelleException {
		String jdbcUrl = tenantProperties.getProperty(tenant + ".jdbcurl");
		// Only the JDBC URL is required; username, password and catalog may come back null.
		if (jdbcUrl == null) {
			throw new GazelleException("No database for tenant : " + tenant);
		}
		return new TenantDatabase(jdbcUrl, tenantProperties.getProperty(tenant + ".username"),
				tenantProperties.getProperty(tenant + ".password"), tenantProperties.getProperty(tenant + ".catalog"));
	}

	public Properties getTenantProperties() {
		return tenantProperties;
	}

	public void clearTenantProperties() {
		// Swaps in an empty object rather than clearing, so callers still holding the old object
		// keep its contents.
		tenantProperties = new Properties();
	}

	public void refreshTenantPropertiesURL() throws IOException {
		Properties properties = new Properties();
		// When the download throws, the field is not touched.
		properties.load(new StringReader(NetUtil.httpGet(SystemConstant.GAZELLE_TENANT_PROPERTIES_URL, "")));
		tenantProperties = properties;
	}

	public void refreshTenantPropertiesFile() throws IOException {
		Properties properties = new Properties();
		loadTenantPropertiesFile(properties);
		tenantProperties = properties;
	}

	public void mergeTenantPropertiesFile() throws IOException {
		Properties properties = new Properties();
		// Keys in the file override current keys of the same name; all other current keys are
		// kept.
		properties.putAll(tenantProperties);
		loadTenantPropertiesFile(properties);
		tenantProperties = properties;
	}

	/**
	 * The file has the name of the one at GAZELLE_TENANT_PROPERTIES_URL and sits in the app data
	 * path, or in WEB-INF/classes when there is none.
	 */
	private void loadTenantPropertiesFile(Properties properties) throws IOException {
		String dir = SystemInit.getInstance().getAppDataPath();
		if (dir == null || dir.isEmpty()) {
			// Used when no app data path is set.
			dir = SystemInit.getInstance().getBaseServerPath() + "/WEB-INF/classes";
		}
		// FilenameUtils.getName takes the last path segment of the URL, so
		// ".../conf/tenants.properties" gives "tenants.properties". A missing file throws
		// FileNotFoundException, and the caller's properties are not swapped in.
		InputStream in = new FileInputStream(new File(dir, FilenameUtils.getName(SystemConstant.GAZELLE_TENANT_PROPERTIES_URL)));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}
}
