/*
 * Tracks open comet push connections per browser session and client instance, grouped by tenant,
 * and pushes entity-change messages to the other connections of a tenant. Each connection is keyed
 * "sessionId_instanceId"; cometConnections maps keys to connections and tenantToKeys lists each
 * tenant's keys. Registration adds to both maps and the unregister methods terminate connections
 * and prune keys. Both maps are plain HashMaps, so every method that reads or changes them is
 * synchronized or is only called from one that is.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import net.zschech.gwt.comet.server.CometServletResponse;

public class PushManager {

	static final GazelleLogger logger = GazelleLoggerFactory
	    .getLogger(PushManager.class);

	private static PushManager INSTANCE = null;

	/**
	 * With session "ABC" and instance "7" the key is "ABC_7".
	 */
	private static final String KEY_DELIMITER = "_";

	// key - sessionId_instanceId, value - connection
	private Map<String, CometServletResponse> cometConnections = new HashMap<String, CometServletResponse>();

	private Map<String, List<String>> tenantToKeys = new HashMap<String, List<String>>();

	public static synchronized PushManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PushManager();
		}
		return INSTANCE;
	}

	private PushManager() {

	}

	public synchronized void registerComet(CometServletResponse cometConnection,
	    String instanceId, String tenant) {
		final String methodName = "registerComet";

		String sessionId = cometConnection.getRequest().getSession().getId();
		String key = getKey(sessionId, instanceId);
		// Re-registering the same key replaces the stored connection; the earlier one is not
		// terminated here.
		cometConnections.put(key, cometConnection);

		List<String> keys = tenantToKeys.get(tenant);
		if (keys == null) {
			keys = new ArrayList<String>();
			tenantToKeys.put(tenant, keys);
		}

		// Keeps the tenant's list free of duplicate keys when the same session and instance
		// register again.
		if (!keys.contains(key)) {
			keys.add(key);
		}

		logger.debug(methodName, key + " : " + cometConnections.size());
	}

	public synchronized void unregisterComet(CometServletResponse cometConnection,
	    String instanceId, String tenant) {
		String sessionId = cometConnection.getRequest().getSession().getId();
		String key = getKey(sessionId, instanceId);

		unregisterCometKey(key);

		List<String> keys = tenantToKeys.get(tenant);
		if (keys != null) {
			keys.remove(key);
			// Empty tenant lists are dropped so tenantToKeys only holds tenants with keys.
			if (keys.isEmpty()) {
				tenantToKeys.remove(tenant);
			}
		}
	}

	/**
	 * Relies on the caller's lock; removal always happens, and an IOException while terminating is
	 * ignored because the entry is already gone.
	 */
	private void unregisterCometKey(String key) {
		final String methodName = "unregisterCometKey";

		CometServletResponse cometConnection = cometConnections.remove(key);

		if (cometConnection != null && !cometConnection.isTerminated()) {
			try {
				cometConnection.terminate();
			} catch (IOException e) {

			}
		}

		logger.debug(methodName, key + " : " + cometConnections.size());
	}

	/**
	 * Terminates the tenant's connections but leaves its keys listed; sendEntityUpdate skips keys
	 * whose connection is no longer stored.
	 */
	public synchronized void unregisterTenant(String tenant) {
		List<String> keys = tenantToKeys.get(tenant);
		if (keys != null) {
			for (String key : keys) {
				unregisterCometKey(key);
			}
		}
	}

	public synchronized void unregisterComet(String sessionId) {
		// Keys are gathered first because unregisterCometKey removes from cometConnections, which
		// would break iteration over its keySet.
		List<String> keysToRemove = new ArrayList<String>();

		for (String key : cometConnections.keySet()) {
			if (keyBelongsToSession(sessionId, key)) {
				keysToRemove.add(key);
			}
		}

		for (String key : keysToRemove) {
			unregisterCometKey(key);
		}

		// Second pass prunes the session's keys from every tenant list through the iterators, the
		// only way to remove while iterating, and drops tenants left empty.
		Iterator<List<String>> tenantIterator = tenantToKeys.values().iterator();
		while (tenantIterator.hasNext()) {
			List<String> tenantKeys = tenantIterator.next();
			Iterator<String> keyIterator = tenantKeys.iterator();
			while (keyIterator.hasNext()) {
				if (keyBelongsToSession(sessionId, keyIterator.next())) {
					keyIterator.remove();
				}
			}
			if (tenantKeys.isEmpty()) {
				tenantIterator.remove();
			}
		}
	}

	public void unregisterComet(HttpSession session) {
		String sessionId = session.getId();
		unregisterComet(sessionId);
	}

	public synchronized void sendEntityUpdate(String className, HttpSession currentSession,
	    String instanceId, GazelleContext gazelleContext) {
		final String methodName = "sendEntityUpdate";

		// The sender's own key, skipped below so a client is not told about its own change.
		String key_ = getKey(currentSession.getId(), instanceId);

		List<String> errorKeys = null;

		// send to all other keys of the tenant
		List<String> keys = tenantToKeys.get(gazelleContext.getTenant());
		if (keys != null) {
			for (String key : keys) {
				if (key.equals(key_))
					continue;

				// the connection may already be unregistered by session
				CometServletResponse connection = cometConnections.get(key);
				if (connection == null)
					continue;

				try {
					String message = SystemUtil.appendBranchCodeToPushMessage(
					    className, gazelleContext);

					// A failed write is only recorded here, since removing from keys inside this
					// loop would break the iteration.
					connection.write(message);
				} catch (IOException e) {
					if (errorKeys == null) {
						errorKeys = new ArrayList<String>();
					}

					errorKeys.add(key);
				}
			}

			// Connections whose write failed are dropped after the loop, and their keys are
			// removed from the tenant list.
			if (errorKeys != null) {
				for (String errorKey : errorKeys) {
					unregisterCometKey(errorKey);
				}
				keys.removeAll(errorKeys);
				if (keys.isEmpty()) {
					tenantToKeys.remove(gazelleContext.getTenant());
				}
			}
		}
	}

	private String getKey(String sessionId, String instanceId) {
		return sessionId + KEY_DELIMITER + instanceId;
	}

	private boolean keyBelongsToSession(String sessionId, String key) {
		// The delimiter in the prefix stops session "AB" from matching key "ABC_7", because
		// "ABC_7" does not start with "AB_".
		return key.startsWith(sessionId + KEY_DELIMITER);
	}
}
