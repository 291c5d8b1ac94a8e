/*
 * Decides, per tenant, whether an authenticated user may perform a numbered action on a resource:
 * the call returns normally when access is allowed and throws otherwise. getInstance hands out one
 * manager per tenant string, and setPolicyDatabase must be called before requestAccess because
 * every lookup goes through that database. requestAccess runs fixed checks first (login, the
 * web-only action set and the admin-only actions) and then asks the policy database for matching
 * access-control rows, where a matching row denies access. Decoded policy attributes are cached
 * per row, and the cache is emptied whenever the database is replaced.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.EntityUtil;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.AuthenticationException;
import com.obtano.gazelle.shared.exception.AuthorizationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.PolicyDatabase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessManager implements Serializable {

	private static final long serialVersionUID = 8966640104714694099L;

	// tenant
	private String tenant;

	// logger
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(AccessManager.class);

	// policyCache
	private Map<TblAccessControl, Policy> policyCache = new ConcurrentHashMap<>();

	/**
	 * Pairs an access-control row with its attributes JSON, decoded once into a map, so repeated
	 * checks on the same row skip the decoding.
	 */
	class Policy {

		private TblAccessControl tblAccessControl;

		private Map<String, String> attributes;

		public Policy(TblAccessControl tblAccessControl) {
			super();
			this.tblAccessControl = tblAccessControl;
			this.attributes = JSONUtil.decodeToMap(tblAccessControl.getAttributes());
		}

		public TblAccessControl getTblAccessControl() {
			return tblAccessControl;
		}

		public Map<String, String> getAttributes() {
			return attributes;
		}
	}

	// singleton object
	private static Map<String, AccessManager> INSTANCES = new HashMap<String, AccessManager>();

	private AccessManager(String tenant) {
		super();
		this.tenant = tenant;
	}

	/**
	 * Lazily creates and registers the manager for a tenant; the static synchronization guards the
	 * plain HashMap, and the same tenant string gets the same instance until removeInstance is
	 * called.
	 */
	public static synchronized AccessManager getInstance(String tenant) {
		AccessManager instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new AccessManager(tenant);
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	public static synchronized void removeInstance(String tenant) {
		// After removal, the next getInstance builds a fresh manager with an empty cache and no
		// policy database, so the database has to be set again.
		INSTANCES.remove(tenant);
	}

	/**
	 * requestAccess Method
	 * 
	 * @param gazelleContext
	 * @param action
	 * @param resource
	 * @param attributes
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 */
	public void requestAccess(GazelleContext gazelleContext, int action, Object resource, Map<String, String> attributes)
			throws AuthenticationException, AuthorizationException {

		// user not authenticated
		if (!gazelleContext.isAuthenticated()) {
			throw new AuthenticationException(
					GazelleMessages.getInstance().getSystemMessage(gazelleContext, "needToLoginToPerformAction"));
		}

		// www only allows a fixed set of actions
		if (gazelleContext.isWWW()) {
			// Under web access only actions 1, 3, 6, 14 and 16 pass this gate; any other action is
			// refused before policies are consulted.
			if (action != 1
					&& action != 3
					&& action != 16
					&& action != 6
					&& action != 14) {
				throw new AuthorizationException(
						GazelleMessages.getInstance().getSystemMessage(gazelleContext, "notAllowedForWebAccess"));
			}
		}

		// some actions are restricted to administrators
		if (((action == 12) || (action == 7)
				|| (action == 13)) && !gazelleContext.isAdmin()) {
			// Actions 12, 7 and 13 require an administrator; for an administrator they go on into
			// the policy lookup below like any other action.
			throw new AuthorizationException(
					GazelleMessages.getInstance().getSystemMessage(gazelleContext, "actionOnlyAllowedForAdmin"));
		} else {

			// security
			if (action != 2 && action != 4 && action != 5) {
				// Action 3 is looked up with exact set to false, and every other action in this
				// branch with exact set to true; the resource must be non-null because its
				// toString() is the lookup key.
				boolean exact = true;
				if (action == 3) {
					exact = false;
				}

				// look up matching policies
				List<TblAccessControl> tblAccessControls = this.getPolicyDatabase().getTblAccessControl(action,
						gazelleContext.getTblStaffGroup(), resource.toString(), exact);
				if (tblAccessControls != null && !tblAccessControls.isEmpty()) {

					// only throw first
					TblAccessControl tblAccessControl = tblAccessControls.get(0);
					// Here a match alone denies access: only the first returned row is used, for
					// its name in the message, and its attributes are not compared with anything.
					Policy policy = policyCache.get(tblAccessControl);
					if (policy == null) {
						policy = new Policy(tblAccessControl);
						policyCache.put(tblAccessControl, policy);
					}
					throwAuthorizationException(tblAccessControl, gazelleContext);
				}
			} else {

				// match policies against the entity attributes
				GazelleEntity gazelleEntity = (GazelleEntity) resource;
				// For actions 2, 4 and 5 the resource must be a GazelleEntity; rows are looked up
				// by its entity class name, and denial depends on the row attributes.
				List<TblAccessControl> tblAccessControls = this.getPolicyDatabase().getTblAccessControl(action,
						gazelleContext.getTblStaffGroup(), gazelleEntity.getEntityClass().getName(), true);
				if (tblAccessControls != null && !tblAccessControls.isEmpty()) {
					// Entity fields are collected only when at least one row matched, down to the
					// tenant's configured recursion depth.
					Map<String, Object> fields = CRUDHelper.getEntityAttributesRecursive(gazelleEntity,
							SettingsManager.getInstance(tenant).getBehaviourRecurseDepth().intValue());
					for (TblAccessControl tblAccessControl : tblAccessControls) {
						Policy policy = policyCache.get(tblAccessControl);
						if (policy == null) {
							policy = new Policy(tblAccessControl);
							policyCache.put(tblAccessControl, policy);
						}
						// The first row whose attributes apply to the entity fields throws and
						// ends the loop; if none apply, the call returns and access is granted.
						boolean result = EntityUtil.attributeAppliesToEntity(fields, policy.getAttributes());
						if (result) {
							throwAuthorizationException(policy.getTblAccessControl(), gazelleContext);
						}
					}
				}
			}
		}
	}

	/**
	 * throwAuthorizationException Method
	 * 
	 * @param tblAccessControl
	 * @param gazelleContext
	 * @throws AuthorizationException
	 */
	private void throwAuthorizationException(TblAccessControl tblAccessControl, GazelleContext gazelleContext)
			throws AuthorizationException {

		// The denying row's name is appended in braces to the localized message, so a row named
		// Readonly gives a message ending in {Readonly}.
		throw new AuthorizationException(
				GazelleMessages.getInstance().getSystemMessage(gazelleContext, "actionNotAllowedByAccessControl") + " {"
						+ tblAccessControl.getName() + "}");
	}

	// policy database for storing policies
	private PolicyDatabase policyDatabase;

	public void setPolicyDatabase(PolicyDatabase policyDatabase) {
		this.policyDatabase = policyDatabase;
		// Cached policies belong to the rows of the old database, so the cache is cleared and none
		// of them is reused.
		policyCache.clear();
	}

	public PolicyDatabase getPolicyDatabase() {
		return policyDatabase;
	}
}
