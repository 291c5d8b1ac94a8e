/*
 * Serves API calls over GET and POST alike. Requests carrying a tenant parameter t take a path
 * that authenticates the caller, runs one numbered operation on APIServer and writes its
 * compressed string result. All other requests go to APIDispatcher. On the t path, initSession
 * must run before the operation: it checks the tenant's offline entitlement and re-authenticates
 * when the stored context does not match the user named by u.
 */
package com.obtano.gazelle.server.servlet;

import com.obtano.gazelle.server.api.APIDispatcher;
import com.obtano.gazelle.server.cloud.server.APIServer;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APIServlet extends HttpServlet
{
	private static final long serialVersionUID = 1760181734367780387L;
	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(APIServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		serviceRequest(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		serviceRequest(request, response);
	}

	private void serviceRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String methodName = "serviceRequest";
		logger.enterMethod(methodName, request, response);
		
		int requestApiVersion = 1;
		
		// A missing or non-numeric v makes parseInt throw, which is swallowed so the default of 1
		// stays.
		try { requestApiVersion = Integer.parseInt(request.getParameter("v")); } catch (Exception e) {}
		
		// Only the presence of t picks the path here; its value is read later, inside initSession.
		if (request.getParameter("t") != null)
		{
			serviceRequestV1(request, response);	
		}
		else
		{
			APIDispatcher.getInstance().serviceRequest(request, response, this);
		}
		
		logger.exitMethod(methodName);
	}

	private void serviceRequestV1(HttpServletRequest request, HttpServletResponse response)
	{
		String methodName = "serviceRequest";
		logger.enterMethod(methodName, request, response);

		PrintWriter output = null;

		try
		{
			output = response.getWriter();

			// Runs before op is parsed, so an entitlement or authentication failure ends the
			// request through the catch block without running any operation.
			initSession(request, response);

			String result = "";

			// A missing or non-numeric op throws NumberFormatException and lands in the catch
			// below. An op other than 1 or 2 matches no case and leaves result empty, so a
			// compressed empty string is sent.
			int op = Integer.parseInt(request.getParameter("op"));

			switch (op)
			{
				case 1:
					result = APIServer.getInstance().synchronize(this, request);
					break;

				case 2:
					result = APIServer.getInstance().createSale(this, request);
					break;
			}				

			output.write(ServerUtil.compressString(result));
			output.close();
		}
		catch (Exception e)
		{
			logger.exception(methodName, e);
			// Errors go back in the same compressed form as results, so the client reads the
			// exception message from the body rather than from an HTTP status.
			output.write(ServerUtil.compressString(e.getMessage()));
			output.close();
		}

		logger.exitMethod(methodName);
	}

	private void initSession(HttpServletRequest request, HttpServletResponse response) throws GazelleException
	{
		String methodName = "initSession";
		logger.enterMethod(methodName, request, response);

		GazelleContext gazelleContext = APIServer.getInstance().readGazelleContext(this, request);

		String tenant = request.getParameter("t");

		if (!EntitlementManager.getInstance(tenant).getGazelleEntitlement().isOfflineEnabled())
		{
			throw new GazelleException("Your entitlement does not allow you to use Gazelle Offline");
		}

		String username = request.getParameter("u");

		// The user comparison ignores case, so u=Alice matches a context user alice and no new
		// authentication happens.
		if (!gazelleContext.isAuthenticated() || !gazelleContext.getUserName().equalsIgnoreCase(username))
		{
			APIServer.getInstance().authenticate(this, request);
		}

		logger.exitMethod(methodName);
	}
}
