/*
 * Returns e-mail template text by name for a tenant, reading it from the database once and caching
 * it per tenant. getInstance keeps one manager per tenant in a static map, and removeInstance
 * discards that manager together with its cache. The two-argument getEmailTemplate opens its own
 * Hibernate session and transaction around the three-argument form, which callers already holding
 * a session use directly. clearEmailTemplateCache forces the next lookups back to the database.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class TemplateManager {

	static final GazelleLogger logger = GazelleLoggerFactory
	    .getLogger(TemplateManager.class);

	/**
	 * Keyed by template name only, so WWW and non-WWW lookups of the same name share whichever
	 * text was cached first.
	 */
	private Map<String, String> emailTemplateCache = Collections
	    .synchronizedMap(new HashMap<String, String>());

	private static Map<String, TemplateManager> INSTANCES = new HashMap<String, TemplateManager>();

	private TemplateManager() {
	}

	public static synchronized TemplateManager getInstance(String tenant) {
		TemplateManager instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new TemplateManager();
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	public static synchronized void removeInstance(String tenant) {
		INSTANCES.remove(tenant);
	}

	public String getEmailTemplate(String templateName,
	    GazelleContext gazelleContext) throws GazelleException {

		final String methodName = "getEmailTemplate";

		String result = "";

		Session dbSession = null;
		Transaction tx = null;

		try {
			dbSession = HibernateContext.getSessionFactory(
			    gazelleContext.getTenant()).openSession();
			tx = dbSession.beginTransaction();

			result = getEmailTemplate(templateName, gazelleContext, dbSession);

			tx.commit();
		} catch (Exception e) {
			// Rollback failures are only logged so the original exception is the one thrown.
			try {
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception ex) {
				logger.exception(methodName, ex);
			}

			// Other exceptions are wrapped so callers handle a single checked type.
			if (e instanceof GazelleException)
				throw (GazelleException) e;
			else
				throw new GazelleException(e);
		} finally {
			try {
				if (dbSession != null) {
					dbSession.close();
				}
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}

		return result;
	}

	public String getEmailTemplate(String templateName,
	    GazelleContext gazelleContext, Session session)
	    throws GazelleException {
		// Not-found templates are cached as "", so later calls return "" without querying until
		// the cache is cleared.
		String result = emailTemplateCache.get(templateName);

		if (result == null) {

			result = "";

			StringFilter<Read.Field> stringFilter = new StringFilter<Read.Field>(
			    Read.Field.TEMPLATE_NAME, StringFilter.Qualifier.EQUALS,
			    templateName);

			Read.Query query = Read.Query.TEMPLATE_;

			if (gazelleContext.isWWW()) {
				query = Read.Query.__WWW_TEMPLATE_;
			}

			Read<TblTemplate> action = new Read<TblTemplate>(query,
			    stringFilter);

			ReadHandler<TblTemplate> actionHandler = new ReadHandler<TblTemplate>();
			// Runs in the caller's session, so the caller owns the transaction and its commit or
			// rollback.
			ReadResponse<TblTemplate> response = actionHandler.execute(action,
			    gazelleContext, session);

			if (response.getData() != null
			    && response.getData().size() >= 1) {
				// When several rows match, only the first is used.
				result = response.getData().get(0).getTemplate();
			}

			emailTemplateCache.put(templateName, result);
		}

		return result;
	}

	public void clearEmailTemplateCache() {
		emailTemplateCache.clear();
	}
}
