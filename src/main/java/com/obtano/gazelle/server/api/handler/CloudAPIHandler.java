/*
 * Runs administrative cloud operations over HTTP and returns an ordered map that echoes tenant and
 * operation and adds a "result" or other fields. process accepts only an admin context belonging
 * to one fixed tenant while in cloud mode, resolves the target tenant from an email or tenant
 * parameter, and handles tenant start and stop, cache flush, tenant data, tenant and partner
 * properties, and log level directly. Any other operation gets its tenant initialised and a
 * Hibernate session opened for it, then goes to processWithDatabaseSession, which serves
 * "adminpwd", "installent" and "info" and rejects the rest. The session opened in process is
 * closed there, on success and on failure.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.actionhandler.AdminHandler;
import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.cloud.server.CloudTracker;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.PartnerManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.CloudUtil;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.GazelleEntitlement;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

public class CloudAPIHandler{

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(CloudAPIHandler.class);

	private static CloudAPIHandler INSTANCE = null;

	private CloudAPIHandler() {

	}

	/**
	 * Creates the handler on the first call; every later call returns that same instance.
	 */
	public static CloudAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CloudAPIHandler();
		}
		return INSTANCE;
	}

	public Map<String, Object> process(HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {

		String methodName = "process";
		logger.enterMethod(methodName, servlet, request, gazelleContext);

		// All three conditions must hold: cloud mode, an admin context, and a context tenant equal
		// to the fixed id; otherwise no operation runs.
		if (!SystemConstant.isCloud() || !gazelleContext.isAdmin() || !gazelleContext.getTenant().equals("b0bfa14759")) {
			throw new GazelleException("Not Authorized");
		}

		Map<String, Object> result = new LinkedHashMap<>();

		String operation = request.getParameter("operation");

		if (operation == null || operation.trim().isEmpty()) {
			throw new GazelleException("Invalid Operation");
		}
		String tenant = null;
		String email = request.getParameter("email");

		// An email takes precedence over the tenant parameter, and the tenant is derived from it
		// by CloudUtil.
		if (email != null && !email.trim().isEmpty()) {
			tenant = CloudUtil.getTenantFromEmail(email);
		} else {
			tenant = request.getParameter("tenant");
		}

		// A blank tenant is accepted only for the thirteen operations named below, whose branches
		// use no tenant; for example "start" with neither tenant nor email stops here with
		// "Invalid Tenant".
		if (tenant == null || tenant.trim().isEmpty()) {
			if (!operation.equals("flush")) {
				if (!operation.equals("list")) {
					if (!operation.equals("cleartenantdata")) {
						if (!operation.equals("refreshtenantdata")) {
							if (!operation.equals("refreshtenantdatafile")) {
								if (!operation.equals("gettenantdata")) {
									if (!operation.equals("refreshtenantproperties")) {
										if (!operation.equals("refreshtenantpropertiesfile")) {
											if (!operation.equals("gettenantproperties")) {
												if (!operation.equals("mergetenantpropertiesfile")) {
													if (!operation.equals("cleartenantproperties")) {
														if (!operation.equals("refreshpartnerproperties")) {
															if (!operation.equals("changelogslevel")) {
																throw new GazelleException("Invalid Tenant");
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Tenant and operation are put first so they lead the insertion-ordered result map.
		result.put("tenant", tenant);
		result.put("operation", operation);

		boolean tenantInitialised = TenantManager.getInstance().isInitialised(tenant);

		// "start" and "stop" decide from the initialised flag read above, so repeating either one
		// only reports the current state.
		if (operation.equals("start")) {

			if (!tenantInitialised) {
				TenantManager.getInstance().initialiseTenant(tenant);
				result.put("result", tenant + " started");
			} else {
				result.put("result", tenant + " is already started");
			}
		} else if (operation.equals("stop")) {
			if (tenantInitialised) {
				TenantManager.getInstance().removeTenant(tenant);
				result.put("result", tenant + " stopped");
			} else {
				result.put("result", tenant + " is already stopped");
			}
		} else if (operation.equals("flush")) {
			CloudTracker.getInstance().flushCache();
			result.put("result", "Cache flushed");
		} else if (operation.equals("refreshtenantdata")) {
			int count = CloudUtil.refreshTenantData();
			result.put("result", "Tenant Data Refreshed : " + count);
		} else if (operation.equals("refreshtenantdatafile")) {
			int count = CloudUtil.refreshTenantDataFile();
			result.put("result", "Tenant Data Refreshed From File : " + count);
		} else if (operation.equals("gettenantdata")) {
			result.put("result", CloudUtil.getTenantData());
		} else if (operation.equals("cleartenantdata")) {
			CloudUtil.clearTenantData();
			result.put("result", "Tenant Data Cleared");
		} else if (operation.equals("refreshtenantproperties")) {
			TenantManager.getInstance().refreshTenantPropertiesURL();
			result.put("result", "Tenant Properties Refreshed");
		} else if (operation.equals("refreshtenantpropertiesfile")) {
			TenantManager.getInstance().refreshTenantPropertiesFile();
			result.put("result", "Tenant Properties Refreshed From File");
		} else if (operation.equals("mergetenantpropertiesfile")) {
			TenantManager.getInstance().mergeTenantPropertiesFile();
			result.put("result", "Tenant Properties Merged From File");
		} else if (operation.equals("gettenantproperties")) {
			result.put("result", TenantManager.getInstance().getTenantProperties());
		} else if (operation.equals("cleartenantproperties")) {
			TenantManager.getInstance().clearTenantProperties();
			result.put("result", "Tenant Properties Cleared");
		} else if (operation.equals("refreshpartnerproperties")) {
			int count = PartnerManager.getInstance().loadPartnerPropertiesServer();
			result.put("result", "Partner Properties Refreshed : " + count);
		} else if (operation.equals("list")) {
			result.put("result", TenantManager.getInstance().getAllInitialisedTenants().toString());
		} else if (operation.equals("changelogslevel")) {
			// The level parameter is passed unchanged to the admin action and echoed back in the
			// result.
			String logLevel = request.getParameter("level");
			Admin action = new Admin(Admin.AdminOperation.CHANGELOGSLEVEL);
			action.setParameter(logLevel);
			new AdminHandler().execute(action, gazelleContext);
			result.put("result", "Logs Level : " + logLevel);
		} else {

			// Database operations need the tenant's session factory, so the tenant is initialised
			// first when it was not already.
			if (!tenantInitialised) {
				TenantManager.getInstance().initialiseTenant(tenant);
			}

			Session databaseSession = null;
			try {
				databaseSession = HibernateContext.getSessionFactory(tenant).openSession();
				// processWithDatabaseSession adds its fields to the same map it is given and
				// returns that map.
				result = processWithDatabaseSession(tenant, operation, databaseSession, servlet, request, gazelleContext, result);
				databaseSession.close();
			} catch (Exception e) {
				// After a failure the session is closed again here; an error while closing is only
				// logged, so the original exception still propagates.
				try {
					if (databaseSession != null) {
						databaseSession.close();
					}
				} catch (Exception e1) {
					logger.exception(methodName, e1);
				}

				// GazelleExceptions pass through unchanged; any other exception is wrapped in one.
				if (e instanceof GazelleException) {
					throw (GazelleException) e;
				}
				throw new GazelleException(e);
			}
		}

		logger.exitMethod(methodName, result);

		return result;

	}

	/**
	 * Handles the operations that need a tenant database session; the caller owns the session and
	 * closes it. Any operation other than the three handled here fails with "Invalid Operation".
	 */
	public Map<String, Object> processWithDatabaseSession(String tenant, String operation, Session databaseSession, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext, Map<String, Object> result) throws Exception {

		String methodName = "processWithDatabaseSession";
		logger.enterMethod(methodName, tenant, operation, databaseSession, servlet, request, gazelleContext);

		if (operation.equals("adminpwd")) {

			// Looks up staff whose username equals "Admin" and, if any match, returns the first
			// match's username and password; no match leaves the result unchanged.
			StringFilter<Read.Field> adminFilter = new StringFilter<>(Read.Field.STAFF_USERNAME, StringFilter.Qualifier.EQUALS, "Admin");
			Read<TblStaff> readAction = new Read<>(Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD, adminFilter);
			ReadHandler<TblStaff> actionHandler = new ReadHandler<>();
			ReadResponse<TblStaff> response = actionHandler.execute(readAction, gazelleContext, databaseSession);
			List<TblStaff> results = response.getData();
			if (results != null && !results.isEmpty()) {
				TblStaff tblStaff = results.get(0);
				result.put("username", tblStaff.getUserName());
				result.put("password", tblStaff.getPassword());
			}
		} else if (operation.equals("installent")) {

			String entitlement = request.getParameter("entitlement");
			if (entitlement != null) {
				// Restores '+' characters that form decoding turns into spaces, so the entitlement
				// value reaches EntitlementManager intact; the blank check runs only after this.
				entitlement = entitlement.replace(" ", "+");
			}

			if (entitlement == null || entitlement.trim().isEmpty()) {
				throw new GazelleException("Invalid Entitlement");
			}

			EntitlementManager.getInstance(tenant).installGazelleEntitlement(entitlement, gazelleContext);
			result.put("result", "Entitlement installed");

		} else if (operation.equals("info")) {

			// The lookup returns email and company joined by ",,,"; any failure here, such as a
			// missing second part, is only logged and the usage figures below are still produced.
			try {
				String emailCompany = CloudUtil.getEmailAndCompanyFromTenant(tenant);
				String[] splitted = emailCompany.split(",,,");
				result.put("tenant", tenant);
				result.put("email", splitted[0]);
				result.put("company", splitted[1]);
			} catch (Exception e) {
				logger.exception(methodName, e);
			}

			Date today = new Date();

			int currentSaleCount = ((Long) databaseSession.createQuery("select count(*) from TblSale sale").iterate().next()).intValue();
			result.put("sale_used", currentSaleCount);
			// Date.getMonth is zero-based and getYear counts from 1900, so a getMonth() of 2
			// becomes month 3 and the query counts sales in the current calendar month and year.
			int currentMonthlySaleCount = ((Long) databaseSession.createQuery("select count(*) from TblSale sale" + " where month(sale.dateTime) = " + (today.getMonth() + 1) + " and year(sale.dateTime) = " + (1900 + today.getYear())).iterate().next()).intValue();
			result.put("sale_month_used", currentMonthlySaleCount);

			int currentPurchaseCount = ((Long) databaseSession.createQuery("select count(*) from TblPurchase purchase").iterate().next()).intValue();
			result.put("purchase_used", currentPurchaseCount);

			GazelleEntitlement entitlement = EntitlementManager.getInstance(tenant).getGazelleEntitlement();

			Map<String, Object> entitlementMap = new LinkedHashMap<>();
			entitlementMap.put("name", entitlement.getName());

			// A missing start or end date is reported as "INVALID" instead of a formatted date.
			if (entitlement.getDateStart() != null) {
				entitlementMap.put("start_date", DateUtilServer.formatDate(entitlement.getDateStart()));
			} else {
				entitlementMap.put("start_date", "INVALID");
			}

			if (entitlement.getDateEnd() != null) {
				entitlementMap.put("end_date", DateUtilServer.formatDate(entitlement.getDateEnd()));
			} else {
				entitlementMap.put("end_date", "INVALID");
			}

			// Only active, physical branches of type BRANCH count towards branch usage.
			int currentBranchCount = ((Long) databaseSession.createQuery("select count(*) from TblBranch where active = true and physical = true and type = 'BRANCH'").iterate().next()).intValue();
			int entitledBranchCount = entitlement.getEntitledBranchCount();
			// An entitlement of Integer.MAX_VALUE is shown as "Unlimited"; customer, item and
			// staff limits follow the same rule.
			entitlementMap.put("branch", entitledBranchCount == Integer.MAX_VALUE ? "Unlimited" : entitledBranchCount);
			result.put("branch_used", currentBranchCount);

			// Reported customer usage is one less than the active customer count: with 11 active
			// rows it shows 10.
			int currentCustomerCount = ((Long) databaseSession.createQuery("select count(*) from TblCustomer where active = true").iterate().next()).intValue() - 1;
			int entitledCustomerCount = entitlement.getEntitledCustomerCount();
			entitlementMap.put("customer", entitledCustomerCount == Integer.MAX_VALUE ? "Unlimited" : entitledCustomerCount);
			result.put("customer_used", currentCustomerCount);

			// Only active items without variations are counted.
			int currentItemCount = ((Long) databaseSession.createQuery("select count(*) from TblItem where active = true and hasVariations = false").iterate().next()).intValue();
			int entitledItemCount = entitlement.getEntitledItemCount();
			entitlementMap.put("item", entitledItemCount == Integer.MAX_VALUE ? "Unlimited" : entitledItemCount);
			result.put("item_used", currentItemCount);

			// Active staff are counted excluding the usernames WWW, Unauthenticated and Admin.
			int currentStaffCount = ((Long) databaseSession.createQuery("select count(*) from TblStaff where active = true and username <> 'WWW' and username <> 'Unauthenticated' and username <> 'Admin'").iterate().next()).intValue();
			int entitledStaffCount = entitlement.getEntitledStaffCount();
			entitlementMap.put("staff", entitledStaffCount == Integer.MAX_VALUE ? "Unlimited" : entitledStaffCount);
			result.put("staff_used", currentStaffCount);

			entitlementMap.put("online_store", entitlement.isWWWEnabled());

			// Limits are nested under "entitlement" while the usage counts sit at the top level of
			// the result.
			result.put("entitlement", entitlementMap);

		} else {
			throw new GazelleException("Invalid Operation");
		}

		logger.exitMethod(methodName, result);

		return result;

	}

}
