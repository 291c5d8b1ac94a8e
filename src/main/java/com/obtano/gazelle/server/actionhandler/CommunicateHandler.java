/*
 * Sends e-mail or SMS messages for a Communicate action, choosing the path from its communicate
 * type: plain e-mail, e-mail of a file in the tenant temporary directory, template e-mail to
 * customers, a PDF sale receipt, template SMS to customers, or a plain SMS. Before any work,
 * access is requested for the type; then one Hibernate session and transaction are opened and
 * shared by every branch that reads customers or templates. Each branch checks that the
 * destination type and the runtime types of destination, message and subject match what it needs,
 * and throws a localized GazelleException otherwise. The transaction is committed only after the
 * branch returns, and the event is posted after that. Any failure rolls back, closes the session
 * and is rethrown as a GazelleException.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.communicate.Email;
import com.obtano.gazelle.server.communicate.SMS;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TemplateManager;
import com.obtano.gazelle.shared.action.Communicate;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CommunicateResponse;
import com.obtano.gazelle.shared.response.ReportResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Handler for actions of type Communicate
 * 
 */
public class CommunicateHandler extends
		GazelleActionHandler<Communicate, CommunicateResponse> {

	// logger
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(CommunicateHandler.class);

	/**
	 * send an e-mail or SMS according to the communicate type
	 * 
	 * @param action
	 *            the communicate action
	 * @throws Exception
	 *             the exception thrown
	 */
	@Override
	public CommunicateResponse execute(final Communicate action,
			final GazelleContext gazelleContext) throws Exception {
		String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);

		// Declared outside the try so the catch block can roll back and close them; they stay null
		// if the failure comes before the session is opened, which is why the catch checks for
		// null.
		Session session = null;
		Transaction tx = null;

		try {
			// The type picks the switch branch and is also passed by name to the access request
			// here and to the event posted after commit; the access request comes before the
			// session is opened, so if it throws, no session or transaction exists yet.
			Communicate.CommunicateType communicateType = action
					.getCommunicateType();
			// Check permissions
			AccessManager.getInstance(gazelleContext.getTenant())
					.requestAccess(
							gazelleContext,
							11,
							communicateType.name(), null);
			// Generating transaction tag for this DB operations
			String transactionTag = CRUDHelper.generateTransactionTag();

			// The interceptor is built from the caller's context and the transaction tag generated
			// just above, so every database call made through this session carries that tag.
			session = HibernateContext
					.getSessionFactory(gazelleContext.getTenant())
					.openSession(
							new HibernateInterceptor(gazelleContext,
									transactionTag));
			// One transaction covers the whole switch; it is committed only after the chosen
			// branch completes, so a throw in any branch ends in the rollback in the catch block.
			tx = session.beginTransaction();
			// EMAILTEMPLATE, EMAILRECEIPT and SMSTEMPLATE have no braces, so their locals share
			// the switch scope; a new local there must not reuse a name such as tblTemplate,
			// subject or tblSale.
			switch (communicateType) {
			case EMAIL: {
				// instanceof is false for null, so the checks below also reject a missing
				// destination, message or subject, and the String casts after them cannot fail.
				if (action.getCommunicateDestinationType() != Communicate.CommunicateDestinationType.STRING) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"onlyCommunicatedestinationtypestringSupported"));
				}
				if (!(action.getDestination() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"destinationMustBeString"));
				}
				if (!(action.getMessage() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"messageMustBeString"));
				}
				if (!(action.getSubject() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"subjectMustBeString"));
				}
				String to = (String) action.getDestination();
				String htmlMessage = (String) action.getMessage();
				String subject = (String) action.getSubject();
				// The test flag is passed through unchanged; this branch does not pick a different
				// recipient in test mode.
				Email.getInstance().emailHTML(to, subject, htmlMessage,
						action.isTest(), gazelleContext);
			}
				break;
			// Here the message holds a file path rather than body text, and the optional template
			// supplies the body.
			case EMAILVIEWER: {
				if (action.getCommunicateDestinationType() != Communicate.CommunicateDestinationType.STRING) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"onlyCommunicatedestinationtypestringSupported"));
				}
				if (!(action.getDestination() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"destinationMustBeString"));
				}
				if (!(action.getMessage() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"messageMustBeString"));
				}
				if (!(action.getSubject() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"subjectMustBeString"));
				}
				String to = (String) action.getDestination();
				String attachment = (String) action.getMessage();
				String template = action.getTemplate();

				File f = new File(attachment);
				// Only the file name part of the message is kept and resolved against the tenant
				// temporary directory; for example, a message of /reports/x/sales.pdf becomes the
				// temporary directory plus the separator plus sales.pdf, so any directory in the
				// message is ignored.
				String path = SettingsManager.getInstance(
						gazelleContext.getTenant()).getTemporaryDirectory()
						+ File.separator + f.getName();
				f = new File(path);

				// The file must already exist in the temporary directory; otherwise the send is
				// refused with an error instead of mailing a missing attachment.
				if (!f.exists()) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"unableToEmailFile"));
				}

				// get from
				String from = gazelleContext.getTblBranch().getDisplayName();
				// Sender name falls back in order: the current branch's display name, then the
				// head-office branch's, then the fixed text, with both null and empty treated as
				// missing.
				if (from == null || from.isEmpty()) {
					from = gazelleContext.getHqTblBranch().getDisplayName();
					if (from == null || from.isEmpty()) {
						from = "Gazelle POS";
					}
				}
				// The sender name is appended straight after the localized attachment text, with
				// no separator added here.
				String subject = GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext, "attachment")
						+ from;
				// With no template named, the body stays empty and only the attachment is sent.
				String message = "";
				if (template != null) {
					message = TemplateManager.getInstance(
							gazelleContext.getTenant()).getEmailTemplate(
							template, gazelleContext, session);
				}
				Email.getInstance().emailFileAttachment(
						Arrays.asList(to.split(",")), subject, message, path,
						gazelleContext);
			}
				break;
			case EMAILTEMPLATE:
				if (action.getCommunicateDestinationType() != Communicate.CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP) {
					throw new GazelleException(
							GazelleMessages
									.getInstance()
									.getActionHandlerMessage(
											gazelleContext,
											"onlyCommunicatedestinationtypearrayoftblcustomergroupSupported"));
				}
				// Unlike the plain EMAIL case, the subject here is optional; it only has to be a
				// String when present.
				if (action.getMessage() == null
						|| !(action.getMessage() instanceof TblTemplate)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"messageMustBeTbltemplate"));
				}
				if (action.getSubject() != null
						&& !(action.getSubject() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"subjectMustBeString"));
				}
				TblTemplate tblTemplate = (TblTemplate) action.getMessage();

				// The template's type is compared ignoring case, so "email" and "Email" are both
				// accepted for this branch.
				if (!tblTemplate.getType().equalsIgnoreCase("EMAIL")) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"notEmailTemplate"));
				}
				// A null or empty subject is replaced by the localized no-subject text.
				String subject = (String) action.getSubject();
				if (subject == null || subject.isEmpty()) {
					subject = GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"noSubject");
				}

				logger.debug(methodName,
						"(" + gazelleContext.getUserName() + ") "
								+ tblTemplate.getName() + ", isTest : "
								+ action.isTest());

				// Test mode sends one message to a single address instead of mailing customers.
				if (action.isTest()) {

					// Address priority: a non-blank destination from the action, used as given and
					// read as a String, else the staff member's e-mail; the error is thrown only
					// when both are missing.
					String destination = gazelleContext.getTblStaff()
							.getEmail();
					if (action.getDestination() != null
							&& !((String) action.getDestination()).trim()
									.isEmpty()) {
						destination = ((String) action.getDestination());
					} else if (gazelleContext.getTblStaff().getEmail() == null
							|| gazelleContext.getTblStaff().getEmail()
									.isEmpty()) {
						throw new GazelleException(
								GazelleMessages.getInstance()
										.getActionHandlerMessage(
												gazelleContext, "emailNotSet"));
					}
					// The test subject is the localized test text, then the template name, " : "
					// and the subject.
					Email.getInstance()
							.emailTemplate(
									destination,
									GazelleMessages.getInstance()
											.getActionHandlerMessage(
													gazelleContext, "test")
											+ tblTemplate.getName()
											+ " : "
											+ subject, tblTemplate,
									gazelleContext);

				} else {
					// find customer list who allows email comm.
					// if destination is null, get all have allows email comm.
					// if destination is defined. get list of group first
					List<String> to = new ArrayList<String>();
					// A null destination means every customer, rather than the members of chosen
					// groups.
					if (action.getDestination() == null) {

						// The HQL already keeps only subscribed customers with a non-null,
						// non-empty e-mail, so the loop below need not check those again.
						String queryString = "from TblCustomer where subscribe = true and email is not null and email <> ''";
						Query query = session.createQuery(queryString);
						List<TblCustomer> list = query.list();
						Iterator<TblCustomer> allCustomers = list.iterator();
						while (allCustomers.hasNext()) {
							TblCustomer tblCustomer = allCustomers.next();
							String email = tblCustomer.getEmail();
							// Addresses that contain the lower-case text "email" anywhere are left
							// out; contains is case-sensitive, so one with "EMAIL" is kept.
							if (email.contains("email")) {
								continue;
							}
							to.add(email);
						}

					} else {
						// Otherwise the destination is read as a list of customer groups; each is
						// loaded again by id through this session, so members come from the
						// database, not from the group objects sent by the client.
						@SuppressWarnings("unchecked")
						ArrayList<TblCustomerGroup> tblCustomerGroups = (ArrayList<TblCustomerGroup>) action
								.getDestination();

						for (TblCustomerGroup tblCustomerGroup : tblCustomerGroups) {

							TblCustomerGroup loadedGroup = (TblCustomerGroup) session
									.load(TblCustomerGroup.class,
											tblCustomerGroup
													.getCustomerGroupId());

							Iterator<TblCustomer> it = loadedGroup
									.getTblCustomers().iterator();
							while (it.hasNext()) {
								TblCustomer tblCustomer = it.next();
								String email = tblCustomer.getEmail();
								// Group members are filtered in code, not by query: only subscribed
								// customers, and null, empty and "email"-containing addresses are
								// skipped; a customer in two groups is added twice.
								if (tblCustomer.isSubscribe() && email != null && !email.isEmpty()
										&& !email.contains("email"))
									to.add(email);
							}
						}
					}
					// An empty recipient list sends nothing and raises no error; the transaction
					// is still committed and the event posted.
					logger.debug(methodName, "E-mail to : " + to.toString());
					if (to.isEmpty() == false) {
						Email.getInstance().emailTemplate(to, subject,
								tblTemplate, gazelleContext);
					}
				}
				break;

			// This branch checks the message before the destination type, so a wrong message is
			// reported first even when both are wrong.
			case EMAILRECEIPT:
				if (action.getMessage() == null
						|| action.getMessage() instanceof TblSale == false) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"messageMustBeTblsale"));
				}

				if (action.getCommunicateDestinationType() != Communicate.CommunicateDestinationType.STRING) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"onlyCommunicatedestinationtypestringSupported"));
				}

				// instanceof is false for null, so a missing destination is rejected too.
				if (action.getDestination() instanceof String == false) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"destionationMustBeString"));
				}

				// The sale's id is passed to the receipt report, and the sale's own branch
				// supplies the report header.
				TblSale tblSale = (TblSale) action.getMessage();

				// Generate PDF Receipt
				Report reportAction = new Report(
						Report.ReportType.RPT_SALERECEIPTCOMPLETE);

				reportAction.setRunMode(Report.RunMode.GAZELLE);
				reportAction.setJasperServerReportOutput(Report.ReportOutput.pdf);

				// set parameter
				reportAction
						.addJasperServerReportParameter(
								Report.ReportParameter.INPUT_TBLSALE_SALEID,
								tblSale.getSaleId());

				// add logo and other header
				ReportUtil.fillReportHeader(reportAction,
						tblSale.getTblBranch());

				// EXECUTE
				ReportHandler reportHandler = new ReportHandler();

				// With this flag set, the response URL is used below as the file path of the PDF
				// attachment.
				reportHandler.setLocalPathResponse(true);

				ReportResponse response = reportHandler
						.execute(reportAction, gazelleContext);
				logger.debug(methodName, "Receipt generated");
				String filePath = response.getUrl();
				// Only null falls back to the partner's short product name; an empty display name
				// is kept, unlike the sender fallback in EMAILVIEWER, which also treats empty as
				// missing.
				String receiptName = gazelleContext.getTblBranch()
						.getDisplayName();
				if (receiptName == null) {
					receiptName = gazelleContext.getPartnerProperties()
							.getProductNameShort();
				}
				// The subject is the receipt name, " : ", the localized sale receipt text and the
				// receipt number, for example "Branch A : " followed by that text and the number;
				// the body is empty and recipients are split on commas as in EMAILVIEWER.
				Email.getInstance().emailFileAttachment(
						Arrays.asList(((String) action.getDestination())
								.split(",")),
						receiptName
								+ " : "
								+ GazelleMessages.getInstance()
										.getActionHandlerMessage(
												gazelleContext, "saleReceipt")
								+ tblSale.getReceiptNo(), "", filePath,
						gazelleContext);
				break;

			// Mirrors EMAILTEMPLATE but for SMS: the template type must be SMS and recipients are
			// hand phone numbers.
			case SMSTEMPLATE:
				if (action.getCommunicateDestinationType() != Communicate.CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP) {
					throw new GazelleException(
							GazelleMessages
									.getInstance()
									.getActionHandlerMessage(
											gazelleContext,
											"onlyCommunicatedestinationtypearrayoftblcustomergroupSupported"));
				}
				if (action.getMessage() == null
						|| !(action.getMessage() instanceof TblTemplate)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"messageMustBeTbltemplate"));
				}
				TblTemplate smsTemplate = (TblTemplate) action.getMessage();

				if (!smsTemplate.getType().equalsIgnoreCase("SMS")) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"notSmsTemplate"));
				}

				String smssubject = (String) action.getSubject();
				if (smssubject == null || smssubject.isEmpty()) {
					smssubject = GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"noSubject");
				}

				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + ") "
								+ smsTemplate.getName() + ", "
								+ GazelleMessages.getInstance()
										.getActionHandlerMessage(
												gazelleContext, "istest")
								+ action.isTest());

				// Test mode sends to one number: a non-blank destination from the action, else the
				// staff member's hand phone, failing only when both are missing.
				if (action.isTest()) {
					String destination = gazelleContext.getTblStaff()
							.getHandPhone();
					if (action.getDestination() != null
							&& !((String) action.getDestination()).trim()
									.isEmpty()) {
						destination = ((String) action.getDestination());
					} else if (gazelleContext.getTblStaff().getHandPhone() == null
							|| gazelleContext.getTblStaff().getHandPhone()
									.isEmpty()) {
						throw new GazelleException(
								GazelleMessages.getInstance()
										.getActionHandlerMessage(
												gazelleContext,
												"handphoneNotSet"));
					}

					// The raw template text is sent as the SMS body.
					SMS.getInstance().sendSMS(destination,
							smsTemplate.getTemplate(), gazelleContext);

				} else {
					// find customer list who allows handPhone comm.
					// if destination is null, get all have allows handPhone
					// comm.
					// if destination is defined. get list of group first
					List<String> to = new ArrayList<String>();
					// This query filters only on subscription, so the loop skips null and empty
					// phone numbers itself.
					if (action.getDestination() == null) {

						String queryString = "from TblCustomer where subscribe = true";
						Query query = session.createQuery(queryString);
						List<TblCustomer> list = query.list();
						Iterator<TblCustomer> allCustomers = list.iterator();
						while (allCustomers.hasNext()) {
							TblCustomer tblCustomer = allCustomers.next();
							String handPhone = tblCustomer.getHandPhone();
							if (handPhone != null && !handPhone.isEmpty()) {
								to.add(handPhone);
							}
						}

					} else {
						@SuppressWarnings("unchecked")
						ArrayList<TblCustomerGroup> tblCustomerGroups = (ArrayList<TblCustomerGroup>) action
								.getDestination();

						for (TblCustomerGroup tblCustomerGroup : tblCustomerGroups) {

							// Each group is loaded again by id in this session, as in the e-mail
							// branch.
							TblCustomerGroup loadedGroup = (TblCustomerGroup) session
									.load(TblCustomerGroup.class,
											tblCustomerGroup
													.getCustomerGroupId());

							Iterator<TblCustomer> it = loadedGroup
									.getTblCustomers().iterator();
							while (it.hasNext()) {
								TblCustomer tblCustomer = it.next();
								String handPhone = tblCustomer.getHandPhone();
								// A customer in more than one selected group is added once per
								// group, so the same number can appear twice.
								if (tblCustomer.isSubscribe() && handPhone != null && !handPhone.isEmpty()) {
									to.add(handPhone);
								}
							}
						}
					}
					logger.debug(methodName, "SMS to : " + to.toString());
					// As in the e-mail branch, an empty list sends nothing and is not an error.
					if (to.isEmpty() == false) {
						SMS.getInstance().sendSMS(to,
								smsTemplate.getTemplate(), gazelleContext);
					}
				}
				break;

			// Plain SMS needs a String destination and message; no subject is checked.
			case SMS: {
				if (action.getCommunicateDestinationType() != Communicate.CommunicateDestinationType.STRING) {
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"onlyCommunicatedestinationtypestringSupported"));
				}
				if (!(action.getDestination() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"destinationMustBeString"));
				}
				if (!(action.getMessage() instanceof String)) {
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"messageMustBeString"));
				}
				String destination = (String) action.getDestination();
				String message = (String) action.getMessage();

				// The destination is passed whole; unlike the e-mail branches it is not split on
				// commas here.
				SMS.getInstance().sendSMS(destination, message, gazelleContext);
			}
				break;
			// Any communicate type without a case ends here, and the catch block then rolls back
			// and closes the session.
			default:
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"communicatetypeNotSupported"));
			}

			// build response
			tx.commit();
			// On success the session is closed here after the commit; on failure the catch block
			// closes it instead.
			session.close();
			// The response carries no data; returning normally is what signals success.
			CommunicateResponse communicateResponse = new CommunicateResponse();

			// post Event
			EventManager.getInstance(gazelleContext.getTenant())
					.postEvent(gazelleContext,
							11,
							communicateType.name(), "");
			// The event is posted only after the commit has succeeded.
			logger.exitMethod(methodName, communicateResponse);
			return communicateResponse;
		} catch (Exception ex) {
			// do rollback
			try {
				// Failures in rollback or close are only logged, so the second cleanup step still
				// runs and the original exception is the one rethrown.
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}
			try {
				if (session != null) {
					session.close();
				}
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}

			// A GazelleException is rethrown as is so its localized message is kept; any other
			// exception is wrapped in one.
			if (ex instanceof GazelleException) {
				throw (GazelleException) ex;
			} else {
				throw new GazelleException(ex);
			}
		}
	}

	// Supported CommunicateAction class
	@Override
	public Class getActionType() {
		// Matches the Communicate type parameter of the handler declaration.
		return Communicate.class;
	}
}
