/*
 * Loads branding properties for each partner from subdirectories of the server's "partners" folder
 * and answers lookups by partner id, by tenant, or for the default partner named in the gazelle
 * properties. loadPartnerPropertiesServer rebuilds both maps and has to run before lookups can
 * find anything. Tenant lookups fall back to the default partner when the tenant has no partner or
 * its partner was not loaded.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PartnerManager {

	static final GazelleLogger logger = GazelleLoggerFactory
	    .getLogger(PartnerManager.class);

	private static PartnerManager INSTANCE = null;

	/**
	 * Keyed by the lowercased directory name, so a default partner name only matches if it is
	 * lowercase.
	 */
	private Map<String, PartnerPropertiesServer> partnerToPartnerPropertiesServer = new HashMap<String, PartnerPropertiesServer>();
	private Map<String, String> partnerIdToPartner = new HashMap<String, String>();

	public static synchronized PartnerManager getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new PartnerManager();
		}

		return INSTANCE;
	}

	private PartnerManager() {
		super();
	}

	public int loadPartnerPropertiesServer() {
		final String methodName = "loadPartnerPropertiesServer";

		// Both maps are emptied first so a reload reflects only the directories present now.
		partnerIdToPartner.clear();
		partnerToPartnerPropertiesServer.clear();

		String partnersPath = SystemInit.getInstance().getBaseServerPath()
		    + "/partners";

		File partnersDir = new File(partnersPath);

		if (partnersDir.isDirectory()) {
			for (File partnerDir : partnersDir.listFiles()) {
				if (partnerDir.isDirectory()
				    && !partnerDir.getName().startsWith(".")) {
					try {
						String partnerName = partnerDir.getName()
						    .toLowerCase();

						// The id is the text before the first underscore: directory "Acme_Retail"
						// gives name "acme_retail" and id "acme"; a name without an underscore is
						// its own id, and two directories with the same id leave whichever was
						// listed last.
						String[] splitted = partnerName.split("_");
						String partnerId = splitted[0];

						File propertiesFile = new File(partnerDir,
						    "partner.properties");

						Properties properties = new Properties();
						try (FileInputStream in = new FileInputStream(propertiesFile)) {
							properties.load(in);
						}

						PartnerPropertiesServer partnerPropertiesServer = new PartnerPropertiesServer(
						    partnerName, properties);

						partnerIdToPartner.put(partnerId, partnerName);
						partnerToPartnerPropertiesServer.put(partnerName,
						    partnerPropertiesServer);
					} catch (Exception e) {
						// A missing or unreadable partner.properties skips only this partner; the
						// rest still load.
						logger.exception(methodName, e);
					}
				}
			}
		}

		// Count of partners loaded, which is zero when the partners folder does not exist.
		return partnerToPartnerPropertiesServer.size();
	}

	public String getPartnerFromPartnerId(String partnerId) {
		return partnerIdToPartner.get(partnerId);
	}

	public PartnerPropertiesServer getDefaultPartnerPropertiesServer() {
		String partner = SystemInit.getInstance().getGazelleProperties()
		    .getPartner();
		return partnerToPartnerPropertiesServer.get(partner);
	}

	public PartnerPropertiesServer getPartnerPropertiesServer(String tenant) {

		String partner = TenantManager.getInstance()
		    .getPartnerFromTenant(tenant);

		if (partner == null) {
			partner = SystemInit.getInstance().getGazelleProperties()
			    .getPartner();
		}

		PartnerPropertiesServer partnerPropertiesServer = partnerToPartnerPropertiesServer
		    .get(partner);

		// Falls back to the default partner; the result is still null if that one was not loaded
		// either.
		if (partnerPropertiesServer == null) {
			partnerPropertiesServer = partnerToPartnerPropertiesServer.get(
			    SystemInit.getInstance().getGazelleProperties().getPartner());
		}

		return partnerPropertiesServer;
	}
}
