/*
 * Authenticates an API caller from request parameters and returns the resulting GazelleContext. It
 * reads username, password, branch id and terminal id, takes the context stored in the HTTP
 * session under "GazelleContext" or else obtains one through ReadGazelleContextAPIHandler, and
 * resolves the branch and terminal from that context. It hashes the password unless it arrives
 * pre-hashed, then runs an Authenticate action through APIHelper. A failed authentication becomes
 * the same generic invalid name or password error used for missing credentials.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.AuthenticationException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AuthenticateAPIHandler{

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(AuthenticateAPIHandler.class);

	private static AuthenticateAPIHandler INSTANCE = null;

	private AuthenticateAPIHandler() {

	}

	/**
	 * Creates the handler on the first call; every later call returns that same instance.
	 */
	public static AuthenticateAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AuthenticateAPIHandler();
		}
		return INSTANCE;
	}

	public GazelleContext process(String tenant, HttpServlet servlet, HttpServletRequest request) throws GazelleException {

		String name = request.getParameter("username");

		// "WWW" is refused in any letter case, before the password is even read.
		if ("WWW".equalsIgnoreCase(name)) {
			throw new GazelleException("Access Denied");
		}

		String password = request.getParameter("password");

		if (name == null || password == null) {
			throw new GazelleException("You have entered invalid name or password");
		}

		int branchId = 1;

		// A missing or non-numeric branchid leaves the default branch 1 in place.
		try {
			branchId = Integer.parseInt(request.getParameter("branchid"));
		} catch (Exception e) {

		}

		// -1 means no terminal was requested; a missing or non-numeric terminalid also stays at
		// -1.
		int terminalId = -1;

		try {
			terminalId = Integer.parseInt(request.getParameter("terminalid"));
		} catch (Exception e) {

		}

		HttpSession httpSession = request.getSession();

		Object sessionObject = ServerUtil.getSessionAttribute(httpSession, "GazelleContext", "API");

		GazelleContext gazelleContext = null;

		if (sessionObject != null) {
			gazelleContext = (GazelleContext) sessionObject;
		} else {
			gazelleContext = ReadGazelleContextAPIHandler.getInstance().process(tenant, servlet, request);
		}

		TblBranch tblBranch = null;

		for (TblBranch branch : gazelleContext.getTblBranches()) {
			if (branch.getBranchId().equals(branchId)) {
				tblBranch = branch;
				break;
			}
		}

		if (tblBranch == null) {
			throw new GazelleException("Invalid Branch");
		}

		TblTerminal tblTerminal = null;

		// With a terminal id, or when the branch has no terminals, the terminal is searched by id,
		// so a branch without terminals always ends in "Invalid Terminal". Otherwise, for example
		// terminalid absent and terminals present, the branch's first terminal is used.
		if (terminalId >= 0 || !tblBranch.getTblTerminals().iterator().hasNext()) {
			for (TblTerminal terminal : tblBranch.getTblTerminals()) {
				if (terminal.getTerminalId().equals(terminalId)) {
					tblTerminal = terminal;
					break;
				}
			}

		} else {
			tblTerminal = tblBranch.getTblTerminals().iterator().next();
		}

		if (tblTerminal == null) {
			throw new GazelleException("Invalid Terminal");
		}

		// A "!!!" prefix marks a password that is already hashed
		if (password.startsWith("!!!")) {
			// Every "!!!" in the value is removed and the remainder is sent without hashing.
			password = password.replace("!!!", "");
		} else {
			password = ServerUtil.hashPassword(password);
		}

		Authenticate authenticate = new Authenticate(name, password, tblBranch, tblTerminal, null);

		try {
			ReadResponse<GazelleContext> authenticateResponse = APIHelper.execute(authenticate, servlet, request, tenant);
			// The authenticated context is the first element of the response data and replaces the
			// context used for the branch lookup.
			gazelleContext = authenticateResponse.getData().get(0);
		} catch (AuthenticationException e) {
			throw new GazelleException("You have entered invalid name or password");
		}
		
		return gazelleContext;

	}
}
