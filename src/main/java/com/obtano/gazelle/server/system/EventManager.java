/*
 * Runs automation for events posted per tenant. Each postEvent may first send a tracking line to
 * the cloud tracker, then looks up the triggers the trigger database holds for the action and
 * resource. It carries out each trigger's configured reaction: an audit record, an email, a
 * warning log or an SMS. getInstance keeps one manager per tenant string, and setTriggerDatabase
 * must be called before events are posted. For actions 2, 4 and 5 on an entity, triggers are
 * matched against the entity's field values; other actions match on the resource's string form.
 * Decoded trigger attributes are cached per trigger row and cleared when the database is replaced.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.cloud.server.CloudTracker;
import com.obtano.gazelle.server.communicate.Email;
import com.obtano.gazelle.server.communicate.SMS;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.AuditUtil;
import com.obtano.gazelle.server.util.EntityUtil;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.AuthenticationException;
import com.obtano.gazelle.shared.exception.AuthorizationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.TriggerDatabase;
import com.obtano.gazelle.shared.util.ActionUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class EventManager implements Serializable {

	private static final long serialVersionUID = 8966640104714694099L;

	// logger
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(EventManager.class);

	// attribute key for the event message
	final static String MESSAGE_ATTRIBUTE_KEY = "MESSAGE";

	// tenant
	private String tenant;

	// triggerCache
	private Map<TblTrigger, Trigger> triggerCache = new ConcurrentHashMap<>();

	/**
	 * Holds a trigger row with its attributes JSON decoded once into a map, reused by every later
	 * event that matches the same row.
	 */
	class Trigger {

		private TblTrigger tblTrigger;

		private Map<String, String> attributes;

		public Trigger(TblTrigger tblTrigger) {
			super();
			this.tblTrigger = tblTrigger;
			this.attributes = JSONUtil.decodeToMap(tblTrigger.getAttributes());
		}

		public TblTrigger getTblTrigger() {
			return tblTrigger;
		}

		public Map<String, String> getAttributes() {
			return attributes;
		}
	}

	// singleton object
	private static Map<String, EventManager> INSTANCES = new HashMap<String, EventManager>();

	private EventManager(String tenant) {
		super();
		this.tenant = tenant;
	}

	/**
	 * getInstance Method
	 * 
	 * @param tenant
	 * @return
	 */
	public static synchronized EventManager getInstance(String tenant) {
		// Static synchronization guards the shared HashMap; one manager exists per tenant string,
		// created on its first request.
		EventManager instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new EventManager(tenant);
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	/**
	 * removeInstance Method
	 * 
	 * @param tenant
	 */
	public static synchronized void removeInstance(String tenant) {
		// The next getInstance for this tenant builds a new manager with an empty cache and no
		// trigger database, so setTriggerDatabase must be called again.
		INSTANCES.remove(tenant);
	}

	/**
	 * postEvent Method
	 * 
	 * @param gazelleContext
	 * @param action
	 * @param resource
	 * @param message
	 * @throws AuthenticationException
	 * @throws AuthorizationException
	 */
	public void postEvent(GazelleContext gazelleContext, int action, Object resource, String message)
			throws AuthenticationException, AuthorizationException {

		String methodName = "postEvent";
		// Entry and exit are both logged; the early return below also logs the exit, so each entry
		// has a matching exit.
		logger.enterMethod(methodName, gazelleContext, action, resource, message);

		// Any Exception raised inside this try is logged by the outer catch rather than passed to
		// the caller, and the method then returns normally.
		try {

			// sanity
			if (resource == null) {
				// A null resource becomes the empty string so that toString() and the
				// concatenations below work; a null message likewise becomes empty, so no "null"
				// text appears in tracking or log lines.
				resource = "";
			}
			if (message == null) {
				message = "";
			}

			// informational message
			logger.debug(methodName,
					"Event : " + ActionUtil.getNameFromAction(action) + " - " + resource);

			// track events
			if (action != 3
					&& SystemConstant.isCloud()
					&& SystemInit.getInstance().getGazelleProperties().isTrack()
					&& !tenant.equals("b0bfa14759")) {
				// Tracking skips action 3, non-cloud installs, installs with tracking off, and the
				// one listed tenant. The line is comma separated, and the entity package is
				// stripped, e.g. "com.obtano.gazelle.shared.entity.TblTrigger" becomes
				// "TblTrigger".
				String toLog = tenant + "," + gazelleContext.getSessionProperties().getIP() + ","
						+ gazelleContext.getUserName() + ","
						+ gazelleContext.getBranchName() + ","
						+ ActionUtil.getNameFromAction(action) + ","
						+ resource.toString().replace("com.obtano.gazelle.shared.entity.", "");
				// The message is added as a seventh comma-separated field only when it is
				// non-empty, for example tenant,IP,user,branch,action,TblTrigger,note.
				if (!message.isEmpty()) {
					toLog += ("," + message);
				}
				// Tracking happens before triggers are considered, so a tracked event is sent even
				// when no trigger exists.
				CloudTracker.getInstance().trackEvent(toLog);
			}

			// no triggers defined
			if (triggerDatabase.getTrigger().isEmpty()) {
				logger.exitMethod(methodName);
				return;
			}

			// entity CRUD actions are matched on entity attributes
			List<TblTrigger> tblTriggers = null;
			// An action 2, 4 or 5 whose resource is not a GazelleEntity, such as the empty string
			// left by a null resource, falls through to the string-keyed branch below.
			if ((action == 2 || action == 4
					|| action == 5) && (resource instanceof GazelleEntity)) {

				// get entity attributes
				GazelleEntity gazelleEntity = (GazelleEntity) resource;
				// The lookup uses getEntityClass(), while the trigger texts below use
				// resource.getClass() with the entity prefix removed.
				String className = gazelleEntity.getEntityClass().getName();

				// get the trigger
				tblTriggers = triggerDatabase.getTblTrigger(action, className, true);
				if (tblTriggers.isEmpty()) {
					// Only when no trigger matches the real class name is the lookup retried with
					// "obtano" replaced by "lifofa" in that name.
					tblTriggers = triggerDatabase.getTblTrigger(action, className.replace("obtano", "lifofa"), true);
				}
				// Entity fields are gathered once, to the depth configured for the context's
				// tenant, and shared by every trigger check and message in the loop.
				if (!tblTriggers.isEmpty()) {

					// get entity attributes
					Map<String, Object> attributes = CRUDHelper.
							getEntityAttributesRecursive(gazelleEntity, SettingsManager.getInstance(gazelleContext.getTenant()).
									getBehaviourRecurseDepth().intValue());

					// iterate over triggers
					for (TblTrigger tblTrigger : tblTriggers) {

						// Each trigger runs in its own try, so a failing reaction, such as a send
						// error, is logged and the remaining triggers still run.
						try {

							// log event
							logger.debug(methodName, "Automation : "
									+ ActionUtil.getNameFromTriggerAction(tblTrigger.getTriggerAction())
									+ " - " + tblTrigger.getTriggerActionParameter());

							// cached trigger attributes
							Trigger trigger = triggerCache.get(tblTrigger);
							if (trigger == null) {
								trigger = new Trigger(tblTrigger);
								triggerCache.put(tblTrigger, trigger);
							}

							// raise the trigger if its attributes match the entity
							boolean result = EntityUtil.attributeAppliesToEntity(attributes, trigger.getAttributes());
							if (result) {

								// informational message
								logger.debug(methodName, "Automation : "
										+ ActionUtil.getNameFromTriggerAction(tblTrigger.getTriggerAction())
										+ " - " + tblTrigger.getTriggerActionParameter());

								// perform the trigger action
								switch (tblTrigger.getTriggerAction()) {

									// audit only
								case 1: {

									// get the values from gazelleContext
									String subject = AuditUtil.getSubject(gazelleContext);
									// The audit event is the trigger name followed by a localized
									// word in parentheses, and the audited message puts the entity
									// field map's toString() before the posted message.
									String event = tblTrigger.getName() + " ("
											+ GazelleMessages.getInstance().getSystemMessage(gazelleContext, "automation")
											+ ")";
									String subEvent = ActionUtil.getNameFromAction(action) + " : "
											+ ActionUtil.removeEntityPrefix(resource.getClass().getName());
									String messageFinal = attributes.toString() + " : " + message;

									// audit message
									audit(gazelleContext, subject, event, subEvent, messageFinal);
								}
									break;

								// email
								case 2: {

									// get the values from gazelleContext
									String subject = AuditUtil.getSubject(gazelleContext);
									String time = AuditUtil.getTime(gazelleContext);
									String event = ActionUtil.getNameFromAction(action);
									String subEvent = ActionUtil.removeEntityPrefix(resource.getClass().getName());

									// prepare email address list
									String emailStr = tblTrigger.getTriggerActionParameter().trim();
									if (emailStr != null && !emailStr.isEmpty()) {
										// The parameter is split on commas and the entries are not
										// trimmed, so "a, b" yields "a" and " b".
										String[] emails = emailStr.split(",");
										List<String> to = new ArrayList<>();
										for (String email : emails) {
											to.add(email);
										}

										// send email
										if (!to.isEmpty()) {
											// The entity variant of the email also receives the
											// field map along with the posted message.
											Email.getInstance().emailTriggerEntity(to, tblTrigger, subject, time, event, subEvent, attributes, message,
													gazelleContext);
										}
									}
								}
									break;

								// log
								case 3: {

									// get the values from gazelleContext
									String subject = AuditUtil.getSubject(gazelleContext);
									String time = AuditUtil.getTime(gazelleContext);
									String event = ActionUtil.getNameFromAction(action);
									String subEvent = ActionUtil.removeEntityPrefix(resource.getClass().getName());
									String messageFinal = attributes.toString() + " : " + message;

									// log a warning
									String toLog = StringUtil.getPartnerMessage(GazelleMessages.getInstance()
											.getSystemMessage(gazelleContext, "gazelleAutomation"), gazelleContext) + "("
											+ tblTrigger.getName() + ", " + subject + ", "
											+ time + ", " + event + ", "
											+ subEvent + ") : " + messageFinal;
									// Writes at warn level: a localized prefix, then (trigger
									// name, subject, time, action name, entity class), then the
									// field map and the message.
									logger.warn(methodName, toLog);
								}
									break;

								// sms
								case 4: {

									// get the values from gazelleContext
									String subject = AuditUtil.getSubject(gazelleContext);
									String time = AuditUtil.getTime(gazelleContext);
									String event = ActionUtil.getNameFromAction(action);
									String subEvent = ActionUtil.removeEntityPrefix(resource.getClass().getName());

									// prepare handphone address list
									String hpStr = tblTrigger.getTriggerActionParameter();
									if (hpStr != null) {
										// Phone numbers come from the same comma-separated
										// parameter, without trimming; the SMS text carries the
										// trigger tuple but neither the message nor the fields.
										String[] hps = hpStr.split(",");
										List<String> to = new ArrayList<>();
										for (String hp : hps) {
											to.add(hp);
										}

										// send sms
										if (!to.isEmpty()) {
											String sms = StringUtil.getPartnerMessage(GazelleMessages.getInstance().getSystemMessage(gazelleContext, "gazelleAutomation"),
													gazelleContext) + "("
													+ tblTrigger.getName() + ", " + subject + ", "
													+ time + ", " + event + ", "
													+ subEvent + ")";
											SMS.getInstance().sendSMS(to, sms, gazelleContext);
										}
									}
								}
									break;
								}
							}
						} catch (Exception e) {
							logger.exception(methodName, e);
						}
					}
				}
			} else {

				// not CRUD
				boolean exact = true;
				// Action 3 uses a non-exact lookup on resource.toString() and every other action
				// an exact one, the same rule requestAccess applies to policies.
				if (action == 3) {
					exact = false;
				}

				// get the trigger
				tblTriggers = triggerDatabase.getTblTrigger(action, resource.toString(), exact);

				// iterate over triggers
				for (TblTrigger tblTrigger : tblTriggers) {

					try {

						// informational messge
						logger.debug(methodName, "Automation : "
								+ ActionUtil.getNameFromTriggerAction(tblTrigger.getTriggerAction())
								+ " - " + tblTrigger.getTriggerActionParameter());

						// cached trigger attributes
						Trigger trigger = triggerCache.get(tblTrigger);
						// In this branch every trigger returned by the lookup fires; its
						// attributes are not compared with anything.
						if (trigger == null) {
							trigger = new Trigger(tblTrigger);
							triggerCache.put(tblTrigger, trigger);
						}

						// perform the trigger action
						switch (tblTrigger.getTriggerAction()) {

							// audit only
						case 1: {

							// get the values from gazelleContext
							String subject = AuditUtil.getSubject(gazelleContext);
							String event = tblTrigger.getName() + " ("
									+ GazelleMessages.getInstance().getSystemMessage(gazelleContext, "automation")
									+ ")";
							// The sub-event is the action name plus the raw resource string, and
							// the posted message is audited unchanged.
							String subEvent = ActionUtil.getNameFromAction(action) + " : " + resource.toString();

							// audit message
							audit(gazelleContext, subject, event, subEvent, message);
						}
							break;

						// email
						case 2: {

							// get the values from gazelleContext
							String subject = AuditUtil.getSubject(gazelleContext);
							String time = AuditUtil.getTime(gazelleContext);
							String event = ActionUtil.getNameFromAction(action);
							String subEvent = resource.toString();

							// prepare email address list
							String emailStr = tblTrigger.getTriggerActionParameter().trim();
							if (emailStr != null && !emailStr.isEmpty()) {
								String[] emails = emailStr.split(",");
								List<String> to = new ArrayList<>();
								for (String email : emails) {
									to.add(email);
								}

								// send email
								if (!to.isEmpty()) {
									// The plain email variant gets no field map, only the posted
									// message.
									Email.getInstance().emailTrigger(to, tblTrigger, subject, time, event, subEvent, message, gazelleContext);
								}
							}
						}
							break;

						// log
						case 3: {

							// get the values from gazelleContext
							String subject = AuditUtil.getSubject(gazelleContext);
							String time = AuditUtil.getTime(gazelleContext);
							String event = ActionUtil.getNameFromAction(action);
							String subEvent = resource.toString();

							// log a warning
							String toLog = StringUtil.getPartnerMessage(GazelleMessages.getInstance().getSystemMessage(gazelleContext, "gazelleAutomation"), gazelleContext) + "("
									+ tblTrigger.getName() + ", " + subject + ", " + time + ", " + event + ", "
									+ subEvent + ") : " + message;
							// Same warn-level layout as the entity branch, but with the raw
							// resource string and without the field map.
							logger.warn(methodName, toLog);
						}
							break;

						// sms
						case 4: {

							// get the values from gazelleContext
							String subject = AuditUtil.getSubject(gazelleContext);
							String time = AuditUtil.getTime(gazelleContext);
							String event = ActionUtil.getNameFromAction(action);
							String subEvent = resource.toString();

							// prepare handphone address list
							String hpStr = tblTrigger.getTriggerActionParameter();
							if (hpStr != null) {
								String[] hps = hpStr.split(",");
								List<String> to = new ArrayList<>();
								for (String hp : hps) {
									to.add(hp);
								}

								// send sms
								if (!to.isEmpty()) {
									String sms = StringUtil.getPartnerMessage(GazelleMessages.getInstance().getSystemMessage(gazelleContext, "gazelleAutomation"),
											gazelleContext) + "(" + tblTrigger.getName() + ", " + subject
											+ ", " + time + ", " + event + ", " + subEvent + ")";
									SMS.getInstance().sendSMS(to, sms, gazelleContext);
								}
							}
						}
							break;
						}
					} catch (Exception e) {
						logger.exception(methodName, e);
					}
				}
			}

		} catch (Exception e) {
			// Errors from tracking, lookup or field collection land here, and the exit log below
			// still runs.
			logger.exception(methodName, e);
		}
		logger.exitMethod(methodName);
	}

	/**
	 * audit Method
	 * 
	 * @param gazelleContext
	 * @param subject
	 * @param event
	 * @param subEvent
	 * @param message
	 */
	private void audit(GazelleContext gazelleContext, String subject, String event, String subEvent, String message) {

		String methodName = "audit";
		logger.enterMethod(methodName, gazelleContext, event, subEvent, message);

		// Each audit opens its own session on the tenant's session factory and commits on its own,
		// separate from any transaction the caller holds.
		Session session = null;
		Transaction tx = null;

		try {

			// initialize session and transaction
			session = HibernateContext.getSessionFactory(tenant).openSession();
			// The event and sub-event are stored upper-cased with a localized success status, so a
			// trigger named Notify yields an event that starts with NOTIFY.
			tx = session.beginTransaction();

			// audit
			AuditUtil.audit(subject, event.toUpperCase(), subEvent.toUpperCase(),
					GazelleMessages.getInstance().getSystemMessage(gazelleContext, "success"), message, session);

			// do it if things are good so far
			tx.commit();
		} catch (Exception e) {
			logger.exception(methodName, e);

			// needed for rollback
			try {
				// Rollback runs only when a transaction was begun; its own failure is logged so
				// that the session below still gets closed.
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception ex) {
				logger.exception(methodName, ex);
			}
		} finally {

			// need to close the session
			try {
				// The session is closed on every path, whether the audit succeeded or failed.
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}
		logger.exitMethod(methodName);
	}

	// trigger database for storing triggers
	private TriggerDatabase triggerDatabase;

	/**
	 * setTriggerDatabase Method
	 * 
	 * @param triggerDatabase
	 */
	public void setTriggerDatabase(TriggerDatabase triggerDatabase) {
		this.triggerDatabase = triggerDatabase;
		// Cached triggers belong to the rows of the previous database, so the cache is emptied
		// with each replacement.
		triggerCache.clear();
	}

	/**
	 * getTriggerDatabase Method
	 * 
	 * @return
	 */
	public TriggerDatabase getTriggerDatabase() {
		return triggerDatabase;
	}
}
