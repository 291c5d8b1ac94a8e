package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.actionhandler.AdminHandler;
import com.obtano.gazelle.server.actionhandler.AuthenticateCustomerHandler;
import com.obtano.gazelle.server.actionhandler.AuthenticateHandler;
import com.obtano.gazelle.server.actionhandler.CheckOutHandler;
import com.obtano.gazelle.server.actionhandler.CommunicateHandler;
import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DatabaseHandler;
import com.obtano.gazelle.server.actionhandler.DatabaseInitHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.ExportHandler;
import com.obtano.gazelle.server.actionhandler.FunctionHandler;
import com.obtano.gazelle.server.actionhandler.PrintHandler;
import com.obtano.gazelle.server.actionhandler.ReadGazelleContextHandler;
import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.actionhandler.ReportHandler;
import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.actionhandler.ServiceHandler;
import com.obtano.gazelle.server.actionhandler.SystemHandler;
import com.obtano.gazelle.server.actionhandler.TranscriptHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.cloud.server.CloudTracker;
import com.obtano.gazelle.server.database.DatabaseConfigurator;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.AuthenticateCustomer;
import com.obtano.gazelle.shared.action.CheckOut;
import com.obtano.gazelle.shared.action.Communicate;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.action.DatabaseInit;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Export;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Print;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.action.Service;
import com.obtano.gazelle.shared.action.Transcript;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.action.base.MarshalledGazelleAction;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.exception.DatabaseInitException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.SessionException;
import com.obtano.gazelle.shared.response.ExceptionResponse;
import com.obtano.gazelle.shared.response.MarshalledGazelleResponse;
import com.obtano.gazelle.shared.response.base.GazelleResponse;
import com.obtano.gazelle.shared.response.base.Response;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.SessionProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The Class DispatcherUtil.
 */
public class DispatcherUtil {

	/** The logger. */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(DispatcherUtil.class);

	/** The Constant actionHandlerMap. */
	private static final Map<Class, Class> actionHandlerMap = new HashMap<Class, Class>();

	/** The Constant PRIVATE_IP_ADDRESS_REGEX. */
	private static final String PRIVATE_IP_ADDRESS_REGEX = "(^127\\.0\\.0\\.1)|(^10\\.)|(^172\\.1[6-9]\\.)|(^172\\.2[0-9]\\.)|(^172\\.3[0-1]\\.)|(^192\\.168\\.)";

	/** The private IP address pattern. */
	private static final Pattern PRIVATE_IP_ADDRESS_PATTERN = Pattern
			.compile(PRIVATE_IP_ADDRESS_REGEX);

	/** Initialize map mapping gazelle actions to gazelleActionHandler classes. */
	static {

		// Keys are exact runtime action classes, because lookup uses getClass(), so a subclass of
		// a listed action finds no handler. MarshalledGazelleAction has no entry because execute
		// unwraps it before any lookup.
		actionHandlerMap.put(Read.class, ReadHandler.class);				
		actionHandlerMap.put(ReadGazelleContext.class,
				ReadGazelleContextHandler.class);
		actionHandlerMap.put(Authenticate.class, AuthenticateHandler.class);
		actionHandlerMap.put(Update.class, UpdateHandler.class);
		actionHandlerMap.put(Delete.class, DeleteHandler.class);
		actionHandlerMap.put(Create.class, CreateHandler.class);
		actionHandlerMap.put(ReserveId.class, ReserveIdHandler.class);
		actionHandlerMap.put(Report.class,
				ReportHandler.class);
		actionHandlerMap.put(Function.class, FunctionHandler.class);
		actionHandlerMap.put(CheckOut.class, CheckOutHandler.class);
		actionHandlerMap.put(Admin.class, AdminHandler.class);
		actionHandlerMap.put(Database.class, DatabaseHandler.class);
		actionHandlerMap.put(Transcript.class, TranscriptHandler.class);
		actionHandlerMap.put(AuthenticateCustomer.class,
				AuthenticateCustomerHandler.class);
		actionHandlerMap.put(Print.class, PrintHandler.class);
		actionHandlerMap.put(Communicate.class, CommunicateHandler.class);
		actionHandlerMap.put(DatabaseInit.class, DatabaseInitHandler.class);
		actionHandlerMap.put(com.obtano.gazelle.shared.action.System.class,
				SystemHandler.class);
		actionHandlerMap.put(Export.class, ExportHandler.class);
		actionHandlerMap.put(Service.class, ServiceHandler.class);

	}

	/**
	 * Execute gazelle actions.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param action
	 *            the action
	 * @param servlet
	 *            the GazelleWebService servlet
	 * @param request
	 *            the HttpServletRequest
	 * @return the response
	 * @throws GazelleException
	 *             the exception
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Response> T execute(
			final GazelleAction<T> action, final HttpServlet servlet,
			final HttpServletRequest request) throws GazelleException {
		final String methodName = "execute";
		logger.enterMethod(methodName, action);

		try {

			// The database check runs before any session lookup, so while the tenant's database is
			// unreachable even a valid session gets DatabaseInitException.
			String tenant = action.getTenant();

			/*
			 * Initialisation of Gazelle tenants can take place here...if tenant
			 * has not already been initialised
			 */
			if (!DatabaseConfigurator.getInstance(tenant).isDatabaseOk()) {

				// Tenant initialisation runs only when TenantManager reports the tenant as not yet
				// initialised. After that, a failing database is just retested below.
				if (!TenantManager.getInstance().isInitialised(tenant)) {
					TenantManager.getInstance().initialiseTenant(tenant);
				}

				/*
				 * Test database access after initialisation of tenant...
				 */
				if (!DatabaseConfigurator.getInstance(action.getTenant())
						.isDatabaseOk()) {

					// DatabaseInit is the only action served without a working database. It skips
					// the session check, gets a null GazelleContext, and its response tag is not
					// set.
					if (action instanceof DatabaseInit) {

						/*
						 * only a DatabaseInit action may run without an
						 * accessible database
						 */
						DatabaseInitHandler handler = new DatabaseInitHandler();
						handler.setServletContext(servlet.getServletContext());
						return (T) (handler
								.execute((DatabaseInit) action, null));

					} else {
						throw new DatabaseInitException(
								"Database is not accessible");
					}
				}
			}

			T response = null;

			/*
			 * the gazelleContext will be retrieved from the session or initiated
			 * if it is a ReadGazelleContext action and is a start of session
			 */
			GazelleContext gazelleContext = getGazelleContextForSession(action,
					servlet, request);

			/*
			 * marshalled actions...
			 */
			if (action instanceof MarshalledGazelleAction) {
				response = (T) DispatcherUtil.executeMarshalledGazelleAction(
						(MarshalledGazelleAction) action, gazelleContext,
						servlet, request);
			}

			/*
			 * unmarshalled actions...
			 */
			else {
				response = DispatcherUtil.executeUnMarshalledGazelleAction(
						action, gazelleContext, servlet, request);
			}
			logger.exitMethod(methodName, response);
			return response;
		} catch (Exception e) {

			// In debug mode the full exception is logged and nothing is sent to the cloud tracker.
			// Tracking happens only on the two non-debug branches.
			if (logger.isDebug()) {
				logger.exception(methodName, e);
			} else if (e instanceof GazelleException) {
				logger.error(
						methodName,
						action.getTenant() + " : "
								+ ((GazelleException) e).getShortMessage());

				/*
				 * if cloud, then log event to the cloud tracker
				 */
				if (SystemConstant.isCloud()) {
					if (SystemInit.getInstance().getGazelleProperties()
							.isTrack()) {
						String toLog = action.getTenant()
								+ ",EXC:"
								+ ((GazelleException) e).getShortMessage();

						CloudTracker.getInstance().trackEvent(toLog);
					}
				}

			} else {
				logger.error(methodName,
						action.getTenant() + " : " + e.getMessage());

				/*
				 * if cloud, then log event to the cloud tracker
				 */
				if (SystemConstant.isCloud()) {
					if (SystemInit.getInstance().getGazelleProperties()
							.isTrack()) {
						// The tracked event reads tenant,EXC:message; for example tenant t1 with
						// message "boom" gives "t1,EXC:boom".
						String toLog = action.getTenant() + ",EXC:"
								+ e.getMessage();
						CloudTracker.getInstance().trackEvent(toLog);
					}
				}
			}
			// Callers only ever see GazelleException, since any other exception, including handler
			// lookup and reflection failures, is wrapped.
			if (e instanceof GazelleException) {

				throw (GazelleException) e;

			} else {
				throw new GazelleException(e);
			}

		}
	}

	/**
	 * Execute un marshalled gazelle actions.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param action
	 *            the action
	 * @param gazelleContext
	 *            the gazelle context for the users session
	 * @param servlet
	 *            the GazelleWebService servlet
	 * @param request
	 *            the HttpServletRequest
	 * @return response for the action
	 * @throws Exception
	 *             the exception
	 */
	@SuppressWarnings({ "unchecked" })
	private static <T extends Response> T executeUnMarshalledGazelleAction(
			final GazelleAction<T> action,
			final GazelleContext gazelleContext, final HttpServlet servlet,
			final HttpServletRequest request) throws Exception {

		final String methodName = "executeUnMarshalledGazelleAction";
		logger.enterMethod(methodName, action, gazelleContext);

		// An action class without an entry in actionHandlerMap gives null here, and newInstance
		// then throws NullPointerException, which execute wraps in GazelleException.
		Class actionHandlerClass = DispatcherUtil.actionHandlerMap.get(action
				.getClass());

		// A fresh handler is created per call, so the servlet context and request set below belong
		// to this request only. Handler classes need an accessible no-argument constructor.
		GazelleActionHandler actionHandler = (GazelleActionHandler) actionHandlerClass
				.newInstance();

		actionHandler.setServletContext(servlet.getServletContext());
		actionHandler.setHttpServletRequest(request);

		logger.debug(methodName,
				new StringBuilder("ActionHandler class : ").append(
						actionHandler.getClass().getName()).toString());

		// The action's tag is copied onto the response so the client can pair each response with
		// its action.
		GazelleResponse response = actionHandler.execute(action, gazelleContext);

		/* Set action tag for response */
		response.setTag(action.getTag());

		logger.exitMethod(methodName, response);
		return (T) response;

	}

	/**
	 * Execute marshalled gazelle actions.
	 * 
	 * @param marshalledAction
	 *            the marshalled action
	 * @param gazelleContext
	 *            the gazelle context for the users session
	 * @param servlet
	 *            the GazelleWebService servlet
	 * @param request
	 *            the HttpServletRequest
	 * @return response for the action
	 * @throws Exception
	 *             the exception
	 */
	private static MarshalledGazelleResponse executeMarshalledGazelleAction(
			final MarshalledGazelleAction marshalledAction,
			final GazelleContext gazelleContext, final HttpServlet servlet,
			final HttpServletRequest request) throws Exception {

		MarshalledGazelleResponse marshalledResponse = new MarshalledGazelleResponse();

		final String methodName = "executeMarshalledGazelleAction";
		logger.enterMethod(methodName, marshalledAction, gazelleContext);

		ArrayList<GazelleAction> actions = marshalledAction
				.getMarshalledAction();

		logger.debug(methodName, actions.toString());

		/*
		 * Execute all actions independently...then add their responses to the
		 * MarshalledGazelleResponse
		 */
		for (GazelleAction action : actions) {
			// Each sub-action runs on its own against the same GazelleContext. A failure becomes
			// an ExceptionResponse carrying that action's tag, so later actions still run and the
			// result list keeps one entry per action in input order. These failures never reach
			// the logging in execute.
			try {
				GazelleResponse response = (GazelleResponse) executeUnMarshalledGazelleAction(
						action, gazelleContext, servlet, request);

				marshalledResponse.getMarshalledResponse().add(response);

			} catch (Exception e) {

				GazelleException ex;
				if (e instanceof GazelleException) {
					ex = (GazelleException) e;
				} else {
					ex = new GazelleException(e);
				}
				ExceptionResponse excResponse = new ExceptionResponse(ex);

				/* Set action tag for response */
				excResponse.setTag(action.getTag());

				marshalledResponse.getMarshalledResponse().add(excResponse);
			}
		}
		logger.exitMethod(methodName, marshalledResponse);
		return marshalledResponse;
	}

	/**
	 * Gets the gazelle context for the session.
	 * 
	 * @param action
	 *            the action
	 * @param servlet
	 *            the servlet
	 * @param request
	 *            the HttpServletRequest
	 * @return the gazelle context for session
	 * @throws GazelleException
	 *             the GazelleException
	 */
	private static GazelleContext getGazelleContextForSession(
			GazelleAction action, final HttpServlet servlet,
			final HttpServletRequest request) throws GazelleException {
		final String methodName = "getGazelleContextForSession";
		logger.enterMethod(methodName, action);

		/*
		 * Retrieve gazelleContext from HttpSession.
		 */
		GazelleContext gazelleContext;

		// getSession() creates an HTTP session when none exists, so a starting ReadGazelleContext
		// records a fresh session id.
		HttpSession httpSession = request.getSession();

		Object object = ServerUtil.getSessionAttribute(httpSession,
				"GazelleContext", action.getInstanceId());

		// With no stored context, only a ReadGazelleContext with isStart set may open one; every
		// other action fails with SessionException.
		if (object == null) {

			/*
			 * The gazelleContext may not be used for any action apart from a
			 * ReadGazelleContext to initiate a session.
			 */
			if (action instanceof ReadGazelleContext) {
				if (((ReadGazelleContext) action).isStart()) {

					/* create a new gazelleContext for the new session */
					gazelleContext = new GazelleContext();

					gazelleContext.setTenant(action.getTenant());

					SessionProperties sessionProperties = gazelleContext
							.getSessionProperties();

					sessionProperties.setSession(httpSession.getId());
					sessionProperties.setIP(getRemoteIP(request));
					sessionProperties.setSessionStart(new Date());
					sessionProperties.setBrowser(request.getHeader("User-Agent"));

					/* Get the GazelleSessionFactory */
					Session session = HibernateContext.getSessionFactory(
							action.getTenant()).openSession();

					Transaction tx = null;
					try {
						tx = session.beginTransaction();

						// Every new context starts as the 'Unauthenticated' staff member and group.
						// get(0) throws if either row is missing, and execute wraps that exception.
						String queryString = "from TblStaff where userName = 'Unauthenticated'";
						Query query = session.createQuery(queryString);
						List<TblStaff> list = query.list();

						gazelleContext.setTblStaff(list.get(0));

						queryString = "from TblStaffGroup where name = 'Unauthenticated'";
						query = session.createQuery(queryString);
						List<TblStaffGroup> groupList = query.list();

						ArrayList<TblStaffGroup> tblStaffGroups = new ArrayList<TblStaffGroup>();
						tblStaffGroups.add(groupList.get(0));
						gazelleContext.setTblStaffGroups(tblStaffGroups);

						gazelleContext.setTblBranch(null);

						tx.commit();
					} catch (RuntimeException e) {
						if (tx != null) {
							tx.rollback();
						}
						throw e;
					} finally {
						session.close();
					}

					// The context is stored only after both rows loaded and the transaction
					// committed, so a failed start leaves the session without a context.
					ServerUtil.setSessionAttribute(httpSession,
							"GazelleContext", gazelleContext,
							action.getInstanceId());

					httpSession.setAttribute("Login",
							gazelleContext.getTenant() + ":" + "Unauth" + ":"
									+ gazelleContext.getSessionProperties()
											.getIP());

					logger.debug(methodName, new StringBuilder(
							"GazelleContext added to session : ").append(
							gazelleContext.getSessionProperties().getSession())
							.toString());
				} else {
					throw new SessionException("Session is invalid");
				}
			} else {

				throw new SessionException("Session is invalid");
			}
		} else {

			gazelleContext = (GazelleContext) object;

			/*
			 * Check http session attributes such as calling ip address, session
			 * id and user agent, as well as tenant information to ensure access
			 * is in order
			 */

			SessionProperties sessionProperties = gazelleContext
					.getSessionProperties();
			String session = httpSession.getId();
			String remoteIp = getRemoteIP(request);
			String browser = request.getHeader("User-Agent");

			// Session id, IP and User-Agent are compared only for authenticated contexts, and only
			// when the tenant's browser-check setting is on. Unauthenticated contexts skip this
			// check.
			if (gazelleContext.isAuthenticated()
					&& SettingsManager.getInstance(gazelleContext.getTenant())
							.getServerBrowserCheck()) {
				if (!session.equals(sessionProperties.getSession())
						|| !remoteIp.equals(sessionProperties.getIP())
						|| !(browser == null ? sessionProperties.getBrowser() == null
								: browser.equals(sessionProperties.getBrowser()))) {
					throw new SessionException("Session is invalid");
				}
			}

			// The tenant is compared for every stored context, so a session opened for one tenant
			// cannot serve actions of another.
			if (!gazelleContext.getTenant().equals(action.getTenant())) {
				throw new SessionException("Session is invalid "
						+ gazelleContext.getTenant() + " : "
						+ action.getTenant());
			}

			logger.debug(methodName, new StringBuilder(
					"GazelleContext retrieved from session : ").append(
					gazelleContext.getSessionProperties().getSession())
					.toString());
		}

		logger.exitMethod(methodName, gazelleContext);
		return gazelleContext;
	}

	/**
	 * Gets the remote IP.
	 * 
	 * @param request
	 *            the HttpServletRequest
	 * @return the remote ip
	 */
	private static String getRemoteIP(final HttpServletRequest request) {

		final String methodName = "getRemoteIP";
		logger.enterMethod(methodName, request);

		Matcher matcher;

		/*
		 * Use the remote address if it is public, otherwise take the last
		 * public address from the proxy headers: the one the nearest proxy
		 * saw, as the ones before it come from the client
		 */
		String remoteAddr = request.getRemoteAddr().trim();

		matcher = PRIVATE_IP_ADDRESS_PATTERN.matcher(remoteAddr);
		if (!matcher.find()) {
			return remoteAddr;
		}

		String xClusterClientIP = request.getHeader("X-Cluster-Client-IP");
		if (xClusterClientIP != null) {
			String[] splitted = xClusterClientIP.split(",");
			for (int i = splitted.length - 1; i >= 0; i--) {
				String part = splitted[i].trim();
				matcher = PRIVATE_IP_ADDRESS_PATTERN.matcher(part);
				if (!matcher.find()) {
					return part;
				}
			}
		}

		String xForwardedFor = request.getHeader("X-Forwarded-For");
		if (xForwardedFor != null) {
			String[] splitted = xForwardedFor.split(",");
			for (int i = splitted.length - 1; i >= 0; i--) {
				String part = splitted[i].trim();
				matcher = PRIVATE_IP_ADDRESS_PATTERN.matcher(part);
				if (!matcher.find()) {
					return part;
				}
			}
		}

		String xForwardedForLower = request.getHeader("x-forwarded-for");
		if (xForwardedForLower != null) {
			String[] splitted = xForwardedForLower.split(",");
			for (int i = splitted.length - 1; i >= 0; i--) {
				String part = splitted[i].trim();
				matcher = PRIVATE_IP_ADDRESS_PATTERN.matcher(part);
				if (!matcher.find()) {
					return part;
				}
			}
		}

		// This line is reached only when no public address was found anywhere, so the private
		// remote address is returned. Only this path logs the method exit.
		logger.exitMethod(methodName, remoteAddr);
		return remoteAddr;
	}
}
