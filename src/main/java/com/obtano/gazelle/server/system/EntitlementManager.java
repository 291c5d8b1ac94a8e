/*
 * Keeps, per tenant, the stored entitlement string and the terms the licence service returns for
 * it. refreshGazelleEntitlement reads the string through a Hibernate session and
 * installGazelleEntitlement writes it. Both pass it to confirm, which posts it to the service and
 * copies the reply onto a GazelleEntitlement by reflection. The rawEntitlement and
 * gazelleEntitlement fields are replaced together, under the instance lock, and only after the
 * database step succeeds. The static map keeps one instance per tenant until removeInstance drops
 * it.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.NetUtil;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblMetaData;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.GazelleEntitlement;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * One instance per tenant. The raw entitlement is kept in tblmetadata (skey "entitlement") and is
 * valid only as the vendor's licence service confirms it, on install and on every refresh. The
 * service answers in properties form: "valid=true" and the terms, keys named after the
 * GazelleEntitlement setters in lower case (dates yyyy-MM-dd), or "valid=false" and "error".
 */
public class EntitlementManager {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(EntitlementManager.class);

	private static final String ENTITLEMENT_KEY = "entitlement";

	/**
	 * A plain HashMap, read and written only inside the synchronized static methods.
	 */
	private static Map<String, EntitlementManager> INSTANCES = new HashMap<String, EntitlementManager>();

	private String tenant;
	private String rawEntitlement = null;
	/**
	 * Holds a default GazelleEntitlement until the first refresh or install replaces it.
	 */
	private GazelleEntitlement gazelleEntitlement = new GazelleEntitlement();

	private EntitlementManager(String tenant) {
		this.tenant = tenant;
	}

	public static synchronized EntitlementManager getInstance(String tenant) {
		EntitlementManager instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new EntitlementManager(tenant);
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	public static synchronized void removeInstance(String tenant) {
		INSTANCES.remove(tenant);
	}

	/**
	 * Base address of the licence service, overridden by the system property gazelle.licence.url.
	 */
	public static String getLicenceServiceURL() {
		return System.getProperty("gazelle.licence.url", SystemConstant.PHOSTERTSOFT_GAZELLE_URL);
	}

	public GazelleEntitlement getGazelleEntitlement() {
		return gazelleEntitlement;
	}

	public String getRawEntitlement() {
		return rawEntitlement;
	}

	/**
	 * Rereads the stored entitlement and has it confirmed again. With none stored the entitlement
	 * is empty and not valid.
	 */
	public synchronized void refreshGazelleEntitlement() throws GazelleException {
		String methodName = "refreshGazelleEntitlement";
		logger.enterMethod(methodName);

		String raw = null;
		Session session = null;
		try {
			session = HibernateContext.getSessionFactory(tenant).openSession();
			TblMetaData tblMetaData = findEntitlement(session);
			if (tblMetaData != null) {
				raw = tblMetaData.getSvalue();
			}
		} catch (Exception e) {
			// A database failure throws before either field is touched, so the entitlement already
			// held stays in place.
			throw new GazelleException(e);
		} finally {
			closeSession(session);
		}

		GazelleEntitlement entitlement;
		// An empty stored string counts as none, and no request is sent to the licence service.
		if (raw == null || raw.isEmpty()) {
			entitlement = new GazelleEntitlement();
			entitlement.setEmpty(true);
		} else {
			// confirm does not throw: a network or parse failure yields an invalid entitlement
			// with its error set. The stored string is kept even when it is refused.
			entitlement = confirm(raw);
		}
		rawEntitlement = raw;
		gazelleEntitlement = entitlement;

		logger.exitMethod(methodName, entitlement.isValid());
	}

	/**
	 * Stores the entitlement only when the licence service confirms it; otherwise the one held
	 * stays and the invalid entitlement message is thrown.
	 */
	public synchronized void installGazelleEntitlement(String entitlementString, GazelleContext gazelleContext) throws GazelleException {
		String methodName = "installGazelleEntitlement";
		logger.enterMethod(methodName);

		// Confirmed before any session is opened, so a refused string never reaches the database.
		GazelleEntitlement entitlement = confirm(entitlementString);
		if (!entitlement.isValid()) {
			throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidEntitlement"));
		}

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateContext.getSessionFactory(tenant).openSession();
			tx = session.beginTransaction();
			TblMetaData tblMetaData = findEntitlement(session);
			// Keeps one row for the key, updating it when present and inserting it otherwise.
			if (tblMetaData == null) {
				tblMetaData = new TblMetaData(ENTITLEMENT_KEY, entitlementString);
			} else {
				tblMetaData.setSvalue(entitlementString);
			}
			session.saveOrUpdate(tblMetaData);
			tx.commit();
		} catch (Exception e) {
			try {
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}
			// On a database failure the fields are not updated, so the confirmed but unsaved
			// entitlement is not used.
			throw new GazelleException(e);
		} finally {
			closeSession(session);
		}
		rawEntitlement = entitlementString;
		gazelleEntitlement = entitlement;

		logger.exitMethod(methodName);
	}

	/**
	 * Asks the licence service for a trial entitlement string; empty when it gives none.
	 */
	public String generateTrialEntitlement() {
		String methodName = "generateTrialEntitlement";
		try {
			// The tenant name is URL-encoded into the request. A missing key or any failure gives
			// "".
			return askLicenceService("trial=" + URLEncoder.encode(tenant, "UTF-8")).getProperty("rawentitlement", "");
		} catch (Exception e) {
			logger.exception(methodName, e);
			return "";
		}
	}

	private GazelleEntitlement confirm(String entitlementString) {
		String methodName = "confirm";
		GazelleEntitlement entitlement = new GazelleEntitlement();
		try {
			Properties reply = askLicenceService("rawentitlement=" + URLEncoder.encode(entitlementString, "UTF-8"));
			// getMethods includes inherited public methods. A method setFooBar takes its value
			// from the reply key "foobar", and keys the reply lacks leave that property at its
			// default.
			for (Method method : GazelleEntitlement.class.getMethods()) {
				String value = method.getName().startsWith("set") ? reply.getProperty(method.getName().substring(3).toLowerCase()) : null;
				if (value == null) {
					continue;
				}
				// The value is converted by the setter's parameter type: boolean through
				// Boolean.valueOf (only "true", in any case, gives true), int through
				// Integer.valueOf, Date through the yyyy-MM-dd format, and any other type gets the
				// raw string.
				Class<?> type = method.getParameterTypes()[0];
				method.invoke(entitlement, type == boolean.class ? Boolean.valueOf(value) : type == int.class ? Integer.valueOf(value)
						: type == Date.class ? new SimpleDateFormat("yyyy-MM-dd").parse(value) : value);
			}
		} catch (Exception e) {
			logger.exception(methodName, e);
			// Any failure, such as an unreachable service, a bad number or a bad date, throws away
			// the values set so far and leaves only the error message, so reply values are never
			// partly applied.
			entitlement = new GazelleEntitlement();
			entitlement.setError(e.getMessage());
		}
		if (!entitlement.isValid()) {
			logger.warn(methodName, "Entitlement refused : " + entitlement.getError());
		}
		return entitlement;
	}

	private Properties askLicenceService(String body) throws Exception {
		Properties reply = new Properties();
		// The service's reply body is parsed as properties, with one key=value pair per line.
		reply.load(new StringReader(NetUtil.httpPost(getLicenceServiceURL() + "/base/entitlement.php", body)));
		return reply;
	}

	private TblMetaData findEntitlement(Session session) {
		// setMaxResults(1) stops uniqueResult from throwing when more than one row has the key.
		return (TblMetaData) session.createQuery("from TblMetaData where skey = :skey").setString("skey", ENTITLEMENT_KEY)
				.setMaxResults(1).uniqueResult();
	}

	/**
	 * Failures on close are only logged, so they do not replace an earlier exception or a result.
	 */
	private void closeSession(Session session) {
		try {
			if (session != null) {
				session.close();
			}
		} catch (Exception e) {
			logger.exception("closeSession", e);
		}
	}
}
