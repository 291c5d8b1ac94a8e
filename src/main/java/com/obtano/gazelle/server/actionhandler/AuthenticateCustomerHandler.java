package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.AuthenticateCustomer;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.exception.AuthenticationException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AuthenticateCustomerHandler extends GazelleActionHandler<AuthenticateCustomer, ReadResponse<GazelleContext>> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(AuthenticateCustomerHandler.class);

	@Override
	public ReadResponse<GazelleContext> execute(AuthenticateCustomer action, GazelleContext gazelleContext) throws AuthenticationException {
		final String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);

		Session session = null;
		Transaction tx = null;
		try {

			
			// This check throws from inside the try block, so a rejected attempt still goes
			// through the catch block and raises the count. For example, with a maximum of 3 and a
			// count of 3, the call fails and the count becomes 4.
			if(gazelleContext.getSessionProperties().getLoginRetryCount() >= SettingsManager.getInstance(gazelleContext.getTenant()).getServerMaxLoginRetry()){
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveTooManyInvalidLoginAttempts"));
			}
			
			session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
			tx = session.beginTransaction();
			
			TblCustomer tblCustomer = null;
			
			// The user name is compared ignoring case. A missing staff user takes the else branch
			// and fails, and that failure also counts as a failed attempt.
			if(gazelleContext.getTblStaff() != null && gazelleContext.getTblStaff().getUserName().equalsIgnoreCase("WWW")) {
				// ok
				
			} else {
				throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "authenticatecustomerOnlyForWww"));
			}
			
			// A null email means logout: the customer is removed from the context and a logout
			// event is posted, and the count is reset as on a successful login.
			if (action.getEmail() == null) {
				final String log = gazelleContext.getTenant() + " : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "loggedOut") + (gazelleContext.getTblCustomer() != null ? gazelleContext.getTblCustomer().getEmail() : "") + " " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") + gazelleContext.getSessionProperties().getIP() + ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "session") + gazelleContext.getSessionProperties().getSession() + ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") + gazelleContext.getSessionProperties().getBrowser();

				logger.debug(methodName, log);
				gazelleContext.setTblCustomer(null);
				
				EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 21, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "logout"), log);

			} else {
				tblCustomer = authenticateCustomer(action.getEmail(), action.getPassword(), session, gazelleContext);

				// fetch some data here before hibernate closes session..
				if (tblCustomer.getTblCountry() != null) {
					final String dummy = tblCustomer.getTblCountry().getShipping();
				}
				
				// Unlike the country above, the group is read with no null check; if it throws,
				// the catch block treats this as a failed login.
				final String dummy = tblCustomer.getTblCustomerGroup().getName();
				
				gazelleContext.setTblCustomer(tblCustomer);
				final String log = gazelleContext.getTenant() + " : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "loggedIn") + tblCustomer.getEmail() + " " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") + gazelleContext.getSessionProperties().getIP() + ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "session") + gazelleContext.getSessionProperties().getSession() + ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") + gazelleContext.getSessionProperties().getBrowser();

				logger.debug(methodName, log);
				EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 21, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "login"), log);
			}

			ArrayList<GazelleContext> toBeReturned = new ArrayList<>();
			toBeReturned.add(gazelleContext);
			ReadResponse<GazelleContext> response = new ReadResponse<>(toBeReturned);
			// The commit comes before the count is reset, so a commit failure still counts as a
			// failed attempt.
			tx.commit();
			session.close();
			
			gazelleContext.getSessionProperties().setLoginRetryCount(0);
			logger.exitMethod(methodName, response);
			return response;
		} catch (Exception e) {
			// The session may already be closed by authenticateCustomer when no customer matches,
			// so it is checked with isOpen before rollback and close.
			if (session != null && session.isOpen()) {
				if (tx != null && tx.isActive()) {
					tx.rollback();
				}
				session.close();
			}
			int retryCount = gazelleContext.getSessionProperties().getLoginRetryCount();
			retryCount++;
			gazelleContext.getSessionProperties().setLoginRetryCount(retryCount);
			
			logger.debug(methodName, gazelleContext.getTenant() + " : " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "failedCustomerAuthentication") + action.getEmail() + " " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "ip") + gazelleContext.getSessionProperties().getIP() + ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "session") + gazelleContext.getSessionProperties().getSession() + ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "browser") + gazelleContext.getSessionProperties().getBrowser()+ ", " + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "loginretrycount") + retryCount);
			
			// Keeps an AuthenticationException as it is so its message reaches the client, and
			// wraps any other exception.
			if (e instanceof AuthenticationException) {
				throw (AuthenticationException) e;
			} else {
				throw new AuthenticationException(e);
			}
		}
	}

	@Override
	public Class<AuthenticateCustomer> getActionType() {
		return AuthenticateCustomer.class;
	}

	@SuppressWarnings("unchecked")
	private TblCustomer authenticateCustomer(String email, String password, Session session, GazelleContext gazelleContext) throws AuthenticationException {
		final String methodName = "authenticateCustomer";
		logger.enterMethod(methodName, email);

		if (email != null && !email.trim().isEmpty()) {
			TblCustomer toBeReturned = null;
			final String queryString = "from TblCustomer where email = :email";
			final Query query = session.createQuery(queryString);
			query.setParameter("email", email);
			final List<TblCustomer> list = query.list();
			if (list.size() == 0) {
				// Closes the session before throwing; the caller's cleanup then skips it because
				// it is no longer open.
				session.close();
				throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidEmailOrPassword"));
			} else {
				final TblCustomer tblCustomer = (TblCustomer) list.get(0);
				// The stored password is compared exactly, including case, with the one supplied.
				if (tblCustomer.getPassword().equals(password)) {

					// This value is assigned before the remaining checks, but it is returned only
					// if all of them pass.
					toBeReturned = tblCustomer;
					
					if(tblCustomer.isActive() == false) {
						throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidEmailOrPassword"));
					}
					
					if(tblCustomer.isWww() == false){
						throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidEmailOrPassword"));
					}
					
					if(tblCustomer.getEmail().equalsIgnoreCase("walkin@email.com")){
						throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidEmailOrPassword"));
					}
					
				} else {
					throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidEmailOrPassword"));
				}
			}

			logger.exitMethod(methodName, toBeReturned);
			return toBeReturned;
		} else {
			throw new AuthenticationException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "haveEnteredInvalidEmailOrPassword"));
		}

	}

}
