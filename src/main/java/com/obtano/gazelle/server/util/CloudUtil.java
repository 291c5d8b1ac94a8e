package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.exception.GazelleException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Cloud tenant directory: one line per tenant, "tenant,,,email,,,company", read from
 * GAZELLE_TENANT_URL/tenantdata.txt or a local copy and kept as tenant to "email,,,company".
 */
public class CloudUtil {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CloudUtil.class);

	static final String TENANT_DATA_NAME = "tenantdata.txt";
	static final String TENANT_DATA_URL = SystemConstant.GAZELLE_TENANT_URL + "/" + TENANT_DATA_NAME;
	static final String SEPARATOR = ",,,";

	private static Map<String, String> tenantData = new TreeMap<String, String>();

	/**
	 * Basic authentication for the vendor cloud, from the environment variable GAZELLE_CLOUD_AUTH
	 * ("user:password"); empty when it is not set.
	 */
	public static String getAuthString() {
		String auth = System.getenv("GAZELLE_CLOUD_AUTH");
		return auth == null ? "" : Base64.getEncoder().encodeToString(auth.getBytes());
	}

	/**
	 * Reloads the directory from the tenant URL (cloud build only) and returns the tenant count.
	 * A failure is logged and the previous data kept.
	 */
	public static int refreshTenantData() {
		String methodName = "refreshTenantData";
		if (SystemConstant.isCloud()) {
			try {
				URLConnection connection = new URL(TENANT_DATA_URL).openConnection();
				connection.setRequestProperty("Authorization", "Basic " + getAuthString());
				InputStream in = connection.getInputStream();
				try {
					load(IOUtils.toString(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}
		return tenantData.size();
	}

	/**
	 * Reloads the directory from tenantdata.txt in the app data path, or in WEB-INF/classes when
	 * there is none.
	 */
	public static int refreshTenantDataFile() throws Exception {
		String dir = SystemInit.getInstance().getAppDataPath();
		if (dir == null || dir.isEmpty()) {
			dir = SystemInit.getInstance().getBaseServerPath() + "/WEB-INF/classes";
		}
		load(FileUtils.readFileToString(new File(dir, TENANT_DATA_NAME), "UTF-8"));
		return tenantData.size();
	}

	public static synchronized Map<String, String> getTenantData() {
		return new TreeMap<String, String>(tenantData);
	}

	public static synchronized void clearTenantData() {
		tenantData.clear();
	}

	/**
	 * "email,,,company" of the tenant.
	 */
	public static String getEmailAndCompanyFromTenant(String tenant) throws GazelleException {
		String emailCompany = getTenantData().get(tenant);
		if (emailCompany == null && refreshTenantData() > 0) {
			emailCompany = getTenantData().get(tenant);
		}
		if (emailCompany == null) {
			throw new GazelleException("Unknown tenant : " + tenant);
		}
		return emailCompany;
	}

	public static String getEmailFromTenant(String tenant) throws GazelleException {
		return getEmailAndCompanyFromTenant(tenant).split(SEPARATOR)[0];
	}

	/**
	 * "tenant,,,company" of the first tenant with this e-mail (case ignored), or null.
	 */
	public static String getTenantAndCompanyFromEmail(String email) {
		if (email == null) {
			return null;
		}
		if (getTenantData().isEmpty()) {
			refreshTenantData();
		}
		for (Map.Entry<String, String> entry : getTenantData().entrySet()) {
			String[] emailCompany = entry.getValue().split(SEPARATOR, 2);
			if (emailCompany[0].equalsIgnoreCase(email.trim())) {
				return entry.getKey() + SEPARATOR + (emailCompany.length > 1 ? emailCompany[1] : "");
			}
		}
		return null;
	}

	public static String getTenantFromEmail(String email) {
		String tenantCompany = getTenantAndCompanyFromEmail(email);
		return tenantCompany == null ? null : tenantCompany.split(SEPARATOR)[0];
	}

	private static synchronized void load(String contents) {
		Map<String, String> loaded = new TreeMap<String, String>();
		for (String line : contents.split("\r?\n")) {
			String[] fields = line.trim().split(SEPARATOR, 2);
			if (fields.length == 2 && !fields[0].isEmpty()) {
				loaded.put(fields[0], fields[1]);
			}
		}
		tenantData = loaded;
	}
}
