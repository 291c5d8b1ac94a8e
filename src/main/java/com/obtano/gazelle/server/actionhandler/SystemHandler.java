/*
 * Runs one system action by switching on its operation: update and entitlement checks over HTTP,
 * entity-update push notices, opening a cash terminal for the day, reading, linking, syncing and
 * unlinking the offline cloud link, and resetting the Admin password on cloud installs. Each
 * branch either assigns systemResponse and breaks or throws, so the event posted after the switch
 * marks success only. Database work opens its own Hibernate session per call and commits or rolls
 * back before closing it. Every failure leaves execute as a GazelleException, and an IOException
 * is reduced to its message.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.cloud.client.CloudClient;
import com.obtano.gazelle.server.cloud.client.OfflineCache;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.PushManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CloudUtil;
import com.obtano.gazelle.server.util.NetUtil;
import com.obtano.gazelle.shared.action.System;
import com.obtano.gazelle.shared.action.System.SystemOperation;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.SystemResponse;
import com.obtano.gazelle.shared.system.CloudProperties;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Action handler for system operations.
 *
 */
public class SystemHandler extends GazelleActionHandler<System, SystemResponse> {

	/**
	 * Shared by all handler instances; every log call passes the method name as its first
	 * argument.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SystemHandler.class);

	@Override
	public SystemResponse execute(System action, GazelleContext gazelleContext) throws Exception {

		String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);

		try {
			// The four offline operations and RESETPASSWORD skip the access request below. Every
			// other operation, including an unknown one that later reaches default, is checked
			// first, so a denied request fails before any work is done.
			SystemOperation systemOperation = action.getSystemOperation();

			// Operations that do not require an access check.
			if (systemOperation != System.SystemOperation.OFFLINEPROPS && systemOperation != System.SystemOperation.OFFLINEINITSYNC
					&& systemOperation != System.SystemOperation.OFFLINEUNLINK && systemOperation != System.SystemOperation.OFFLINEINITNOSYNC && systemOperation != System.SystemOperation.RESETPASSWORD) {
				/**
				 * Check access for the requested operation.
				 */
				AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 18, systemOperation.name(), null);
			}

			// Every break path assigns this first, so it is only left null when a branch throws.
			SystemResponse systemResponse = null;

			/**
			 * Check and execute corresponding system operation
			 */
			switch (systemOperation) {
				case CHECKUPDATE:
					// The system property gazelle.update.url overrides the built-in base address;
					// the query adds build, client locale and the offline flag.
					String url = java.lang.System.getProperty("gazelle.update.url", "http://www.vendor.example/sw/gazelle");
					url += "/base/update.php?gv=" + gazelleContext.getGazelleProperties().getBuild() + "&locale=" + gazelleContext.getSessionProperties().getClientLocale() + "&offline=" + SystemConstant.isOffline();
					String result = "";
					try {
						logger.debug(methodName, "URL : " + url);
						result = NetUtil.httpGet(url, "");
						logger.debug(methodName, "Result : " + result);
					} catch (Exception e) {
						// With the parameter "implicit", a failed check is only logged and an
						// empty result is returned; otherwise the error propagates, wrapped unless
						// it is already a GazelleException.
						if (action.getParameter() != null && action.getParameter().equals("implicit")) {
							logger.warn(methodName, "Unable to check update");
						} else {
							if (e instanceof GazelleException) {
								throw e;
							} else {
								throw new GazelleException(e);
							}
						}
					}
					systemResponse = new SystemResponse(result);
					break;
				case CHECKENTITLEMENT:
					String urlEnt = EntitlementManager.getLicenceServiceURL();
					urlEnt += "/base/entitlement.php?gv=" + gazelleContext.getGazelleProperties().getBuild() + "&locale=" + gazelleContext.getSessionProperties().getClientLocale();
					String resultEnt = "";
					try {
						logger.debug(methodName, "URL : " + urlEnt);
						// The body posts the entitlement name and the raw entitlement as two form
						// fields.
						String postBod = "name=" + EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getName();

						postBod += "&rawentitlement=" + EntitlementManager.getInstance(gazelleContext.getTenant()).getRawEntitlement();
						resultEnt = NetUtil.httpPost(urlEnt, postBod);
						logger.debug(methodName, "Result : " + resultEnt);
					} catch (Exception e) {
						// Implicit checks log the full exception and return an empty body;
						// explicit ones rethrow it unchanged, and the outer catch converts it.
						if (action.getParameter() != null && action.getParameter().equals("implicit")) {
							logger.exception(methodName, e);
						} else { // We re throw whole exception and reflect on the
								// caller
							throw e;
						}
					}
					systemResponse = new SystemResponse(resultEnt);
					break;

				// The push happens only when the tenant's server push setting is on; either way
				// the reply is an empty response. The parameter is the entity class name, sent
				// with the current HTTP session and the action's instance id.
				case NOTIFYENTITYUPDATE:

					/* Check whether this module is enabled on the system */
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getServerPush()) {
						String className = (String) action.getParameter();
						PushManager.getInstance().sendEntityUpdate(className, super.getHttpServletRequest().getSession(), action.getInstanceId(), gazelleContext);
					}
					systemResponse = new SystemResponse("");
					break;
				case OPENTERMINAL:

					// Parameters are positional: 0 the terminal (read only at HQ), 1 the requested
					// open date, 2 the start amount, 3 the start adjustment.
					List parameters = (List) action.getParameter();

					TblTerminal openTerminal = gazelleContext.getTblTerminal();

					// A non-HQ context always opens its own terminal; HQ opens the one passed in
					// slot 0.
					if (gazelleContext.isHQ()) {
						openTerminal = (TblTerminal) parameters.get(0);
					}

					// Terminals whose branch type is WWW are refused before any database work.
					if (openTerminal.getTblBranch().getType().equals("WWW")) {

						throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "cantOpenWWWTerminal"));
					}

					Date today = new Date();
					Date date = (Date) parameters.get(1);
					BigDecimal startAmount = (BigDecimal) parameters.get(2);
					BigDecimal startAdjustmentAmount = (BigDecimal) parameters.get(3);

					// Any non-zero comparison of the requested date against now rejects the
					// request before a session is opened.
					if (DateUtil.compareClientDate(date, today, gazelleContext) != 0) {

						throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "terminalOpenDateMustBeToday"));

					} else {
						Session session = null;
						Transaction tx = null;

						// The terminal is re-read in a fresh session, so the still-open test uses
						// the stored row, not the copy held in the context.
						String queryString = "from TblTerminal where terminalId = " + openTerminal.getTerminalId();
						try {
							session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
							tx = session.beginTransaction();

							Query query = session.createQuery(queryString);
							List<TblTerminal> list = query.list();

							// An id with no matching row makes get(0) throw, which surfaces as a
							// GazelleException.
							TblTerminal tblTerminal = list.get(0);

							// A terminal that was opened but has no end amount is still open
							if (tblTerminal.getHeaderEndAmount() == null && tblTerminal.getHeaderDateTime() != null) {

								throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "terminalIsNotClosed"));
							}

							// Reopening stamps the current time, stores both start amounts, zeroes
							// the running adjustment and clears the end amount, which is the field
							// the still-open test above reads.
							tblTerminal.setHeaderDateTime(today);
							tblTerminal.setHeaderStartAmount(startAmount);
							tblTerminal.setHeaderStartAdjustment(startAdjustmentAmount);
							tblTerminal.setHeaderAdjustment(BigDecimal.ZERO);
							tblTerminal.setClosed(false);
							tblTerminal.setHeaderEndAmount(null);

							/* Mark it as OPEN and reset it!! */
							session.update(tblTerminal);
							// Any throw before this commit, including terminalIsNotClosed, leaves
							// the transaction active, so the finally block rolls it back and
							// nothing is saved.
							tx.commit();

						} finally {
							// Rollback and close errors are ignored, leaving any earlier exception
							// as the one thrown.
							try {
								if (tx != null && tx.isActive()) {
									tx.rollback();
								}
							} catch (Exception e) {
							}
							try {
								session.close();
							} catch (Exception e) {
							}
						}

					}
					// Reload settings!
					SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
					systemResponse = new SystemResponse("");
					break;

				case OFFLINEPROPS:
					// The client gets a copy with the password masked. A non-null stored password
					// becomes a fixed placeholder that OFFLINEINITSYNC recognises, and null stays
					// null, so the absence of a password stays visible.
					CloudProperties props = CloudClient.getInstance().getCloudProperties();
					CloudProperties copy = new CloudProperties();
					copy.setTenant(props.getTenant());
					copy.setUsername(props.getUsername());
					if (props.getPassword() != null) {
						copy.setPassword("**DUMMY*()R");
					} else {
						copy.setPassword(null);
					}
					copy.setSyncDate(props.getSyncDate());
					systemResponse = new SystemResponse(copy);
					break;

				case OFFLINEUNLINK: // Unlinks Gazelle Cloud
					// Clear off offline cache
					CloudClient.getInstance().writeCloudProperties("", "", "", null);
					// Properties are written blank first, then the cache is cleared and the
					// context's cloud tenant dropped, leaving no tenant for OFFLINEINITNOSYNC to
					// match.
					OfflineCache.getInstance().clearOfflineCache(gazelleContext);
					gazelleContext.setCloudTenant(null);
					systemResponse = new SystemResponse();
					break;

				case OFFLINEINITSYNC:
					/*
					 * Do a Total Sync
					 */
					CloudProperties inputProps = (CloudProperties) action.getParameter();

					// A stored non-empty tenant must equal the input tenant, so moving to another
					// tenant needs OFFLINEUNLINK first. An empty stored tenant, as written by
					// unlinking, accepts any input.
					props = CloudClient.getInstance().getCloudProperties();
					String tenant = inputProps.getTenant();
					String username = inputProps.getUsername();
					String password = inputProps.getPassword();
					if (props.getTenant() != null && !props.getTenant().isEmpty()) {
						if (!tenant.equals(props.getTenant())) {
							throw new GazelleException(StringUtil.getPartnerMessage(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "needToUnlinkGazelleCloud"), gazelleContext));
						}
					}

					// The placeholder from OFFLINEPROPS means the saved password was kept, so the
					// stored one is used instead.
					if (password.equals("**DUMMY*()R")) {
						password = CloudClient.getInstance().getCloudProperties().getPassword();
					}

					// Flush data (set tenant and username/password)
					CloudClient.getInstance().setTenant(tenant);
					// Pending sales are flushed first. Only when none failed does the full
					// synchronize run and the credentials get saved with the current date as sync
					// date, so a partial failure leaves the stored properties unchanged. The
					// failed list is returned either way.
					ArrayList<String> failed = OfflineCache.getInstance().flushCreateSale(username, password, gazelleContext);
					if (failed == null || failed.isEmpty()) {
						CloudClient.getInstance().synchronize(username, password, gazelleContext);
						CloudClient.getInstance().writeCloudProperties(tenant, username, password, new Date());
						// The context tenant is read back from the properties just written.
						gazelleContext.setCloudTenant(CloudClient.getInstance().getCloudProperties().getTenant());
					}
					systemResponse = new SystemResponse(failed);
					break;

				case OFFLINEINITNOSYNC:
					/*
					 * Link to the already configured cloud tenant without synchronizing.
					 */
					inputProps = (CloudProperties) action.getParameter();
					props = CloudClient.getInstance().getCloudProperties();
					tenant = props.getTenant();
					// Links only when the stored tenant equals the requested one; a null stored
					// tenant or any mismatch throws the unlink message. No data is synchronized.
					if (tenant != null && tenant.equals(inputProps.getTenant())) {
						// Set Tenant
						CloudClient.getInstance().setTenant(tenant);
						gazelleContext.setCloudTenant(tenant);
					} else {
						throw new GazelleException(StringUtil.getPartnerMessage(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "needToUnlinkGazelleCloud"), gazelleContext));
					}
					systemResponse = new SystemResponse(null);
					break;

				case RESETPASSWORD:
					/* Generate a random password, send email and reset Admin password */
					if (SystemConstant.isCloud()) {
						
						/* Ensure the e-mail is correct */
						if (action.getParameter() != null && !action.getParameter().toString().isEmpty()) {
							// Reached only on cloud installs with a non-empty parameter; the
							// parameter must be a String or the cast fails.
							String email = (String) action.getParameter();
							
							// A loose format test: any text containing both an at sign and a dot
							// passes.
							if (!(email.contains("@") && email.contains("."))) {
								throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveProvidedInvalidEmailAddress"));
							}
							
							/* 
							 * Check e-mail address
							 */
							try {
								// The address must match the tenant's registered one, ignoring
								// case. A mismatch and a lookup error both end as the same
								// passwordResetFail message.
								String tenantEmail = CloudUtil.getEmailFromTenant(gazelleContext.getTenant());
								if (!tenantEmail.equalsIgnoreCase(email)) {
									throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "passwordResetFail"));
								}
							} catch (Exception e) {
								/* 
								 * Error getting the legit e-mail address, 
								 * do not send any response
								 */
								throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "passwordResetFail"));
							}
							
							String newPassword = "";
							
							/* Reset!! */
							Session dbSession = null;
							Transaction tx = null;
							try {
								dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
								tx = dbSession.beginTransaction();
								// Only the staff row named Admin is reset; if several match, the
								// first is used.
								String queryString = "from TblStaff where userName='Admin'";
								Query query = dbSession.createQuery(queryString);
								List<TblStaff> staffList = query.list();
								if (staffList.isEmpty()) {
									throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "passwordResetFail"));
								}
								TblStaff tblStaff = staffList.get(0);
								
								
								// The new 8-character password is hashed with SHA-256 over its
								// UTF-8 bytes and stored as lowercase hex.
								newPassword = StringUtil.generatePassword(8);
								
								MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
								md.update(newPassword.getBytes("UTF-8"));
								byte[] digest = md.digest();
								
								StringBuffer hexBuilder = new StringBuffer();
							    for (int i = 0; i < digest.length; i++) {
							      // Adding 0x100 forces three hex digits, and substring(1) drops
							      // the leading 1, giving two zero-padded digits per byte; byte
							      // 0x0a gives 0x10a, then "10a", then "0a". A 32-byte digest
							      // yields 64 characters.
							      hexBuilder.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
							    }
							    String hashedPassword = hexBuilder.toString();

								
								tblStaff.setPassword(hashedPassword);
								// The update stays uncommitted until the cloud service confirms
								// the email.
								dbSession.update(tblStaff);

								/* Make call to server to send email */
								Scanner sc = null;
								String resetUrl = "http://cloud.vendor.example/cloud/tenants/sendpasswordemail.php?tenant=" + gazelleContext.getTenant() + "&password=" + newPassword;

								URL resetEndpoint = new URL(resetUrl);
								URLConnection urlConnection = resetEndpoint.openConnection();
								String authStringEnc = CloudUtil.getAuthString();
								urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);

								try {
									sc = new Scanner(urlConnection.getInputStream());
									// The first token of the reply must be SUCCESS, ignoring case.
									// An empty reply or any other token fails the reset, and the
									// catch below rolls back the new hash.
									if (!sc.hasNext() || !sc.next().equalsIgnoreCase("SUCCESS")) {
										throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "passwordResetFail"));
									}
								} finally {
									try {
										if (sc != null) {
											sc.close();
										}
									} catch (Exception e) {

									}
								}
								
								// Committing only here means the stored hash changes only after
								// the email service has accepted the new password.
								tx.commit();
							} catch (Exception e) {
								// Any failure in the reset rolls back. Rollback errors are logged,
								// not thrown, and the original error is rethrown as a
								// GazelleException.
								try {
									if (tx != null) {
										tx.rollback();
									}
								} catch (Exception err) {
									logger.exception(methodName, err);
								}
								if (e instanceof GazelleException) {
									throw (GazelleException)e;
								} else {
									throw new GazelleException(e);
								}
							} finally {
								try {
									if(dbSession != null) {
										dbSession.close();
									}
								} catch (Exception e) {
									logger.exception(methodName, e);
								}
							}
							
							logger.warn(methodName, "Reset Password for " + action.getTenant());
							systemResponse = new SystemResponse();
							// The break sits inside the branch; every other RESETPASSWORD path
							// throws, so control never falls through to default.
							break;
						} else {
							throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveProvidedInvalidEmailAddress"));
						}
					} else {
						// Non-cloud installs always refuse a reset.
						throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "passwordResetFail"));
					}
				default:
					throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidOperation"));
			}

			// Uses the same code and operation name as the access check.
			EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 18, systemOperation.name(), "");

			logger.exitMethod(methodName, systemResponse);
			return systemResponse;
		} catch (Exception e) {
			// Any other exception is wrapped whole.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else if (e instanceof IOException) {
				// Unable to make network call or connect, use a shorter message
				throw new GazelleException(e.getMessage());
			} else {
				throw new GazelleException(e);
			}
		}
	}

	@Override
	public Class getActionType() {

		// Binds this handler to the shared System action class; the JDK System class is written
		// out in full where it is needed.
		return System.class;
	}
}
