/*
 * Handles the Authenticate action for both login and logout: it checks the staff's credentials and
 * then fills the shared GazelleContext with the staff, groups, branch and terminal. execute opens
 * a tenant Hibernate session and transaction, then calls the private authenticate method to find
 * and check the staff row. It then branches: any user name other than Unauthenticated is a login,
 * while Unauthenticated logs out the staff currently held in the context. Both branches may record
 * staff attendance and post a LOGIN or LOGOUT event in the same transaction, which is committed
 * only when every check passes. Any failure rolls back, closes the session, increments the
 * session's login retry count and surfaces as an AuthenticationException.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CloudUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.AuthenticationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.StaffSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AuthenticateHandler extends GazelleActionHandler<Authenticate, ReadResponse<GazelleContext>>
{
	/**
	 * When true, execute rejects the request up front once the session's retry count reaches the
	 * tenant's maximum login retry setting; the WWW user is exempt, and nothing is checked while
	 * this is false.
	 */
	static boolean PASSWORD_LOCK = false;
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(AuthenticateHandler.class);
	
	public AuthenticateHandler()
	{
		// Do Nothing
	}
	
	/**
	 * The returned ReadResponse holds exactly one element, the same gazelleContext instance that
	 * was passed in, now updated. On failure the context still keeps the incremented retry count,
	 * because that is set before the exception is rethrown.
	 */
	@Override
	public ReadResponse<GazelleContext> execute(Authenticate authenticate, GazelleContext gazelleContext) throws AuthenticationException
	{
		String methodName = "execute";
		logger.enterMethod(methodName, authenticate, gazelleContext);
		Session hibernateSession = null;
		Transaction transaction = null;
		try
		{
			// The user name tested here comes from the staff already in the context, not from the
			// requested name, so the lock applies to the session. Example: with a maximum of 3, a
			// session that has failed three times is refused before any password is checked.
			if (PASSWORD_LOCK &&
				!gazelleContext.getTblStaff().getUserName().equalsIgnoreCase("WWW") &&
				gazelleContext.getSessionProperties().getLoginRetryCount() >= SettingsManager.getInstance(gazelleContext.getTenant()).getServerMaxLoginRetry())
			{
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveTooManyInvalidLoginAttempts"));
			}

			// Opened per call for the tenant. The success path commits and closes it below, and
			// the catch block closes it on failure. authenticate may close it itself on some
			// failures, which is why the catch block checks isOpen first.
			hibernateSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
			transaction = hibernateSession.beginTransaction();

			TblStaff tblStaff = null;
			TblTerminal tblTerminal = authenticate.getTblTerminal();
			// The shown authenticate either throws or returns a row taken from its query.
			tblStaff = authenticate(authenticate.getUsername(), authenticate.getPassword(), authenticate.getTblBranch(), authenticate.getAttributes(), hibernateSession, gazelleContext);

			if (tblStaff != null)
			{
				// Settings are parsed on both login and logout, so after a logout the context
				// carries the Unauthenticated staff's settings.
				gazelleContext.setStaffSettings(StaffSettings.parseStaffSettings(tblStaff.getSettings()));
				// This test ignores case, but authenticate skips the password only for the exact
				// spelling. A differently cased name must therefore pass the full checks before it
				// reaches the logout branch.
				if (!authenticate.getUsername().equalsIgnoreCase("Unauthenticated"))
				{
					String ip = gazelleContext.getSessionProperties().getIP();

					// The terminal's optional IP pattern is read from the database by terminal,
					// not taken from the terminal object in the request.
					Query ipRegexQuery = hibernateSession.createQuery("select t.ipregex from TblTerminal t where t = :terminal");
					ipRegexQuery.setParameter("terminal", tblTerminal);
					String ipRegex = (String) ipRegexQuery.uniqueResult();
					boolean ipValid = true;
					if (ipRegex != null && !ipRegex.trim().isEmpty() && !ip.matches(ipRegex.trim()))
					{
						ipValid = false;
					}
					// Admin is exempt from the terminal IP restriction.
					if (!ipValid && !(tblStaff.getUserName().equalsIgnoreCase("Admin")))
					{
						throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "networkAddressNotAuthorizedForTerminal") + ip);
					}

					//First Admin login with the default e-mail on a cloud tenant without entitlements
					if (gazelleContext.getGazelleEntitlement().isEmpty() && SystemConstant.isCloud()
							&& tblStaff.getUserName().equalsIgnoreCase("Admin")
							&& tblStaff.getEmail().equals("admin@email.com")
							&& authenticate.getTblBranch().getType().equals("HQ")
					) {
						// Once the e-mail has been replaced, the condition above no longer holds,
						// so later logins skip this block. Any failure inside is only logged, and
						// the login goes on.
						try
						{
							String emailCompany = CloudUtil.getEmailAndCompanyFromTenant(gazelleContext.getTenant());
							// The tenant value is split on the three-comma separator: the first
							// part becomes the staff e-mail and the second the HQ display name. If
							// the separator is absent, splitted[1] throws after the e-mail may
							// already have been updated, and the catch below logs it.
							String splitted[] = emailCompany.split(",,,");

							String email = splitted[0];

							if (email!=null && email.contains("@"))
							{
								tblStaff.setEmail(email);

								Update<TblStaff> updateStaffAction = new Update<TblStaff>(tblStaff);
								UpdateHandler<TblStaff> updateStaffActionHandler = new UpdateHandler<TblStaff>();

								// The update runs with authorization, validation and entitlement
								// checks off, and inside this same session, so it commits or rolls
								// back together with the login.
								updateStaffActionHandler.setAuthorizing(false);
								updateStaffActionHandler.setValidating(false);
								updateStaffActionHandler.setIgnoreEntitlement(true);
								ReadResponse<TblStaff> updateStaffResponse = updateStaffActionHandler.execute(updateStaffAction, gazelleContext, hibernateSession, "");
								// The returned staff replaces the local reference so later steps
								// use the updated row.
								tblStaff = updateStaffResponse.getData().get(0);
							}

							String branch = splitted[1];

							if (branch!=null && !branch.isEmpty())
							{
								TblBranch hqTblBranch = gazelleContext.getHqTblBranch();
								hqTblBranch.setDisplayName(branch);

								Update<TblBranch> updateBranchAction = new Update<TblBranch>(hqTblBranch);
								UpdateHandler<TblBranch> updateBranchActionHandler = new UpdateHandler<TblBranch>();

								updateBranchActionHandler.setAuthorizing(false);
								updateBranchActionHandler.setPropagating(false);

								updateBranchActionHandler.setValidating(false);
								updateBranchActionHandler.setIgnoreEntitlement(true);
								ReadResponse<TblBranch> updateBranchResponse = updateBranchActionHandler.execute(updateBranchAction, gazelleContext, hibernateSession, "");

								hqTblBranch = updateBranchResponse.getData().get(0);
								// Both the HQ branch and the current branch in the context point
								// at the updated row. The current branch is overwritten again at
								// the end of execute with the requested branch.
								gazelleContext.setHqTblBranch(hqTblBranch);
								gazelleContext.setTblBranch(hqTblBranch);
							}
						}
						catch (Exception e)
						{
							logger.exception(methodName, e);
						}
					}

					//@formatter:off
					String log =
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "loggedIn") + tblStaff.getUserName() +" ("+authenticate.getTblBranch().getName()+") " +
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") + gazelleContext.getSessionProperties().getIP() + ", "+
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "session") + gazelleContext.getSessionProperties().getSession() + ", "+
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") + gazelleContext.getSessionProperties().getBrowser();
					//@formatter:on
					logger.debug(methodName, log);
					// Stores tenant:user:ip on the HTTP session; the logout branch writes the same
					// key with Unauth in the user slot.
					getHttpServletRequest().getSession().setAttribute("Login",	gazelleContext.getTenant() + ":" +	tblStaff.getUserName() + ":" + ip);

					// No attendance rows or events are made for the Unauthenticated and WWW
					// accounts.
					boolean notWWWAndUnauth = !(tblStaff.getUserName().equalsIgnoreCase("Unauthenticated") || tblStaff.getUserName().equalsIgnoreCase("WWW"));
					//Posting Staff Login Attendance!
					if (notWWWAndUnauth && SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackStaffAttendance())
					{
						// DATE_EQUALS on the current time, together with the type, staff, branch
						// and terminal filters, finds any LOGIN row already made today. So at most
						// one LOGIN row is saved per staff, branch, terminal and day, and repeated
						// logins keep the first one's time.
						DateFilter<Read.Field> loginDateFilter = new DateFilter<Read.Field>(
							Read.Field.STAFFATTENDANCE_DATETIME,
							DateFilter.Qualifier.DATE_EQUALS,
							new Date() );
						StringFilter<Read.Field> loginTypeFilter = new StringFilter<Read.Field>(
							Read.Field.STAFFATTENDANCE_TYPE,
							StringFilter.Qualifier.EQUALS,
							"LOGIN");

						ObjectFilter<Read.Field> staffFilter = new ObjectFilter<Read.Field>(Read.Field.STAFFATTENDANCE_STAFF, ObjectFilter.Qualifier.EQUALS, tblStaff);
						ObjectFilter<Read.Field> branchFilter = new ObjectFilter<Read.Field>(Read.Field.STAFFATTENDANCE_BRANCH, ObjectFilter.Qualifier.EQUALS, authenticate.getTblBranch());
						ObjectFilter<Read.Field> terminalFilter = new ObjectFilter<Read.Field>(Read.Field.STAFFATTENDANCE_TERMINAL, ObjectFilter.Qualifier.EQUALS, authenticate.getTblTerminal());

						CompoundFilter readFilter = new CompoundFilter(CompoundFilter.Qualifier.AND);
						readFilter.addFilter(loginDateFilter);
						readFilter.addFilter(loginTypeFilter);

						readFilter.addFilter(staffFilter);
						readFilter.addFilter(branchFilter);
						readFilter.addFilter(terminalFilter);

						Read<TblStaffAttendance> readTblStaffAttendance = new Read<TblStaffAttendance>(Read.Query.STAFFATTENDANCE__PASSWORD, readFilter);
						ReadHandler<TblStaffAttendance> readTblStaffAttendanceHandler = new ReadHandler<TblStaffAttendance>();
						// Runs without authorization; at this point the context still holds the
						// previous staff.
						readTblStaffAttendanceHandler.setAuthorizing(false);
						ReadResponse<TblStaffAttendance> readTblStaffAttendanceResponse = readTblStaffAttendanceHandler.execute(readTblStaffAttendance, gazelleContext, hibernateSession);
						if (readTblStaffAttendanceResponse.getData().isEmpty())
						{
							TblStaffAttendance tblStaffAttendance = new TblStaffAttendance(authenticate.getTblTerminal(), tblStaff, authenticate.getTblBranch(), new Date(), "LOGIN");
							// Saved in the open transaction, so if a later terminal check throws,
							// the rollback in the catch block discards this row.
							hibernateSession.save(tblStaffAttendance);
						}
					}

					boolean isTblTerminalAssociated = false;
					// The terminal must belong to the requested branch and be active. These checks
					// run after the attendance save and rely on the rollback to undo it.
					for (TblTerminal tblTerminal_ : authenticate.getTblBranch().getTblTerminals())
					{
						if (tblTerminal_.equals(tblTerminal))
						{
							isTblTerminalAssociated = true;
						}
					}
					if (!isTblTerminalAssociated)
					{
						throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "theTerminal") + tblTerminal.getName() + " " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "notAssociatedWithBranch") + authenticate.getTblBranch().getName());
					}

					if (!tblTerminal.isActive())
					{
						throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "theTerminal") + tblTerminal.getName() + " " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "notActive"));
					}

					// A successful login resets the retry count; nothing else in execute resets
					// it.
					gazelleContext.setTblTerminal(tblTerminal);
					gazelleContext.getSessionProperties().setLoginRetryCount(0);

					if (notWWWAndUnauth)
					{
						// The event text is the same log line built above.
						EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 20, "LOGIN", log);
					}
				}
				else
				{
					// Built from the context's current user and branch, which still describe the
					// session being logged out; they are replaced only at the end of execute.
					String log =
						gazelleContext.getTenant() + " : " +
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "loggedOut") + gazelleContext.getUserName()+" ("+gazelleContext.getTblBranch().getName()+") " +
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") + gazelleContext.getSessionProperties().getIP() + ", "+
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "session") + gazelleContext.getSessionProperties().getSession() + ", "+
						GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") + gazelleContext.getSessionProperties().getBrowser();
					logger.debug(methodName, log);
					getHttpServletRequest().getSession().setAttribute("Login", gazelleContext.getTenant() + ":" +	"Unauth" + ":" + gazelleContext.getSessionProperties().getIP());

					// Clear the customer on logout
					gazelleContext.setTblCustomer(null);

					// Posting Staff Logout Attendance
					boolean notWWWAndUnauth = !(gazelleContext.getUserName().equalsIgnoreCase("Unauthenticated") || gazelleContext.getUserName().equalsIgnoreCase("WWW"));
					// Uses the context's previous staff, branch and terminal, so this must run
					// before the terminal is cleared and the staff replaced below.
					if (notWWWAndUnauth && SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackStaffAttendance())
					{
						DateFilter<Read.Field> loginDateFilter = new DateFilter<Read.Field>(
							Read.Field.STAFFATTENDANCE_DATETIME,
							DateFilter.Qualifier.DATE_EQUALS,
							new Date( ) );
						StringFilter<Read.Field> loginTypeFilter = new StringFilter<Read.Field>(
							Read.Field.STAFFATTENDANCE_TYPE,
							StringFilter.Qualifier.EQUALS,
							"LOGOUT");

						ObjectFilter<Read.Field> staffFilter = new ObjectFilter<Read.Field>(Read.Field.STAFFATTENDANCE_STAFF, ObjectFilter.Qualifier.EQUALS, gazelleContext.getTblStaff());
						ObjectFilter<Read.Field> branchFilter = new ObjectFilter<Read.Field>(Read.Field.STAFFATTENDANCE_BRANCH, ObjectFilter.Qualifier.EQUALS, gazelleContext.getTblBranch());
						ObjectFilter<Read.Field> terminalFilter = new ObjectFilter<Read.Field>(Read.Field.STAFFATTENDANCE_TERMINAL, ObjectFilter.Qualifier.EQUALS, gazelleContext.getTblTerminal());

						CompoundFilter readFilter = new CompoundFilter(CompoundFilter.Qualifier.AND);
						readFilter.addFilter(loginDateFilter);
						readFilter.addFilter(loginTypeFilter);

						readFilter.addFilter(staffFilter);
						readFilter.addFilter(branchFilter);
						readFilter.addFilter(terminalFilter);

						Read<TblStaffAttendance> readTblStaffAttendance = new Read<TblStaffAttendance>(Read.Query.STAFFATTENDANCE__PASSWORD, readFilter);
						ReadHandler<TblStaffAttendance> readTblStaffAttendanceHandler = new ReadHandler<TblStaffAttendance>();
						readTblStaffAttendanceHandler.setAuthorizing(false);
						ReadResponse<TblStaffAttendance> readTblStaffAttendanceResponse = readTblStaffAttendanceHandler.execute(readTblStaffAttendance, gazelleContext, hibernateSession);
						// Keeps one LOGOUT row per staff, branch, terminal and day. The first
						// logout creates it, and each later one moves its time forward, so it
						// holds the last logout of the day.
						if (readTblStaffAttendanceResponse.getData().isEmpty())
						{
							TblStaffAttendance tblStaffAttendance = new TblStaffAttendance(gazelleContext.getTblTerminal(), gazelleContext.getTblStaff(), gazelleContext.getTblBranch(), new Date(), "LOGOUT");
							hibernateSession.save(tblStaffAttendance);
						}
						else
						{
							TblStaffAttendance tblStaffAttendance = readTblStaffAttendanceResponse.getData().get(0);
							tblStaffAttendance.setDateTime(new Date( ));
							hibernateSession.update(tblStaffAttendance);
						}
					}

					// Cleared only after the attendance step above has used it.
					gazelleContext.setTblTerminal(null);
					if (notWWWAndUnauth)
					{
						EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 20, "LOGOUT", log);
					}
				}
				// Both branches end here; on logout the context takes the Unauthenticated staff,
				// its groups and the requested branch.
				gazelleContext.setTblStaff(tblStaff);

				ArrayList<TblStaffGroup> tblStaffGroups = new ArrayList<TblStaffGroup>();
				// Groups are copied into a new ArrayList, so the context holds its own list rather
				// than the entity's collection. Except for the exact name Unauthenticated,
				// authenticate has already required exactly one group.
				for (TblStaffGroup tblStaffGroup : tblStaff.getTblStaffGroups())
				{
					tblStaffGroups.add(tblStaffGroup);
				}
				gazelleContext.setTblStaffGroups(tblStaffGroups);
				gazelleContext.setTblBranch(authenticate.getTblBranch());
			}

			ArrayList<GazelleContext> toBeReturned = new ArrayList<GazelleContext>();
			toBeReturned.add(gazelleContext);

			ReadResponse<GazelleContext> response = new ReadResponse<GazelleContext>(toBeReturned);

			// An exception from commit or close lands in the catch block, which rolls back only
			// while the transaction is still active.
			transaction.commit();
			hibernateSession.close();

			logger.exitMethod(methodName, response);
			return response;
		}
		catch (Exception e)
		{
			if (hibernateSession != null && hibernateSession.isOpen())
			{
				try
				{
					if (transaction != null && transaction.isActive())
					{
						transaction.rollback();
					}
				}
				catch (Exception re)
				{
					logger.exception(methodName, re);
				}
				hibernateSession.close();
			}

			// Every failure, internal errors included, counts as one login attempt. Example: a
			// count of 2 becomes 3, and with PASSWORD_LOCK on and a maximum of 3, the next call is
			// refused at the top.
			int retryCount = gazelleContext.getSessionProperties().getLoginRetryCount();

			retryCount++;
			gazelleContext.getSessionProperties().setLoginRetryCount(retryCount);

			// This log line dereferences the requested branch and session values. A
			// NullPointerException here is only logged, so the original exception is still the one
			// rethrown.
			try 
			{
				//@formatter:off
				logger.debug(methodName, 
					gazelleContext.getTenant() +
					" : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "failedAuthentication") + authenticate.getUsername() +
					" ("+authenticate.getTblBranch().getName()+") " +
					GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") +
					gazelleContext.getSessionProperties().getIP() +
					", "+ GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "session") +
					gazelleContext.getSessionProperties().getSession() +
					", "+ GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") +
					gazelleContext.getSessionProperties().getBrowser() +
					", "+ GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "loginretrycount") +
					retryCount);
				//@formatter:on
			} 
			catch (NullPointerException npe) 
			{
				logger.exception(methodName, npe);
			}

			// Callers only ever receive an AuthenticationException; any other exception is wrapped
			// in one.
			if (e instanceof AuthenticationException)
			{
				throw (AuthenticationException) e;
			}
			else
			{
				throw new AuthenticationException(e);
			}
		}
	}

	/**
	 * Identifies Authenticate as the action type this handler serves.
	 */
	@Override
	public Class<Authenticate> getActionType()
	{
		return Authenticate.class;
	}
	
	/**
	 * Looks up the staff by user name and applies the account, branch and group checks in a fixed
	 * order, returning the staff only when all of them pass. If the query returns several rows,
	 * the first is used. For the exact name Unauthenticated, no password or other check is made.
	 * On an unknown name, a wrong password or a branch the staff may not use, it closes the
	 * session itself before throwing; later failures leave the closing to the caller's catch
	 * block.
	 */
	private TblStaff authenticate(String staffName, String password, TblBranch tblBranch, HashMap<String, String> attributes, Session hibernateSession, GazelleContext gazelleContext) throws AuthenticationException
	{
		String methodName = "authenticate";
		// The password is masked in the entry log.
		logger.enterMethod(methodName, staffName, "********", tblBranch, attributes, hibernateSession, gazelleContext);
		TblStaff toBeReturned = null;
		
		//@formatter:off
		String queryString =
			"from TblStaff " +
			"where userName = :userName";
		//@formatter:on
		
		Query query = hibernateSession.createQuery(queryString);
		query.setParameter("userName", staffName);
		@SuppressWarnings("unchecked")
		List<TblStaff> list = query.list();
		// An unknown user name gives the same message as a wrong password, with a separate text
		// for mobile sessions.
		if (list.size() == 0)
		{
			hibernateSession.close();
			if (gazelleContext.getSessionProperties().isGazelleMobile())
			{
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidPasswordMobile"));
			}
			else
			{
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidPassword"));
			}
		}

		if (staffName.equals("Unauthenticated"))
		{
			toBeReturned = list.get(0);
		}
		else
		{
			TblStaff tblStaff = list.get(0);

			// Compared with String.equals against the stored value, so the match is
			// case-sensitive.
			if (!tblStaff.getPassword().equals(password))
			{
				hibernateSession.close();
				if (gazelleContext.getSessionProperties().isGazelleMobile())
				{
					throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidPasswordMobile"));
				}
				else
				{
					throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidPassword"));
				}
			}
			else if (!tblStaff.getUserName().equalsIgnoreCase("Admin") &&
					 !tblStaff.getUserName().equalsIgnoreCase("WWW") &&
					 !tblStaff.getTblBranchs().contains(tblBranch))
			{
				// Admin and WWW may use any branch; all other staff need the requested branch in
				// their own branch set.
				hibernateSession.close();
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "notAllowedToAccessBranch"));
			}
			else if (!tblStaff.isActive())
			{
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "accountInactive"));
			}
			else if (tblStaff.getTblStaffGroups().isEmpty())
			{
				// Exactly one staff group is required; zero groups and several groups both fail.
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "accountNotAssociatedToAnyGroup"));
			}
			else if (tblStaff.getTblStaffGroups().size() > 1)
			{
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "accountAssociatedToMoreThanOne"));
			}
			else
			{
				// The branch is reloaded by id in this session, so its active and physical flags
				// come from the database rather than from the branch object in the request.
				TblBranch tblBranch_ = (TblBranch) hibernateSession.load(TblBranch.class, tblBranch.getBranchId());
				if (!tblBranch_.isActive())
				{
					throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "branchInactive"));
				}
				else if (!tblBranch_.isPhysical())
				{
					throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "branchNotPhysicalBranch"));
				}
				else
				{
					toBeReturned = tblStaff;
				}
			}
		}
		logger.exitMethod(methodName, toBeReturned);
		return toBeReturned;
	}
	
}
