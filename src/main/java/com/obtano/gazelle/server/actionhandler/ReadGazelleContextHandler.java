/*
 * Stores client-reported session details in the caller's context and returns the refreshed
 * context. The server timezone offset and client locale are always stored, the client base URL
 * only when supplied, and the client timezone, offset and locale only when a timezone name is
 * sent. After GazelleContextUtil.refresh, the same context object becomes the single element of
 * the ReadResponse, and an authenticated context also sends a heartbeat for its tenant.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.GazelleContextUtil;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class ReadGazelleContextHandler extends
		GazelleActionHandler<ReadGazelleContext, ReadResponse<GazelleContext>>
{
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(ReadGazelleContextHandler.class);

	@Override
	public ReadResponse<GazelleContext> execute(
			final ReadGazelleContext action, final GazelleContext gazelleContext)
			throws GazelleException
	{
		final String methodName = "execute";

		logger.enterMethod(methodName, action, gazelleContext);

		String timeZone = action.getTimeZone();
		String locale = action.getLocale();
		int clientOffset = action.getClientTimezoneOffSet();
		// Date.getTimezoneOffset gives the server's local offset from UTC in minutes, positive
		// west of UTC, so a server at UTC+2 yields -120.
		int serverOffset = (new Date()).getTimezoneOffset();

		String clientHostPageBaseURL = action.getClientHostPageBaseURL();
		
		logger.debug(
				methodName,
				new StringBuilder("Server timezone offset : ")
						.append(serverOffset).append(", ")
						.append("Client timezone offset : ")
						.append(clientOffset).append(", ")
						.append("Client time : ")
						.append(action.getClientDate()).append(", ")
						.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "locale"))
						.append(locale).append(", ")
						.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "timezone"))
						.append(timeZone).append(", ")
						.append(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "clienthostpagebaseurl"))
						.append(clientHostPageBaseURL)
						.toString());

		gazelleContext.getSessionProperties().setServerTimeZoneOffSet(
				serverOffset);
		gazelleContext.getSessionProperties().setClientLocale(locale);
		// A null URL keeps any earlier value; PrintHandler relies on this base URL to build
		// absolute image links.
		if (clientHostPageBaseURL != null)
		{
			gazelleContext.getSessionProperties().setClientHostPageBaseURL(clientHostPageBaseURL);
		}

		// The timezone name decides whether client timezone data is stored at all; without it the
		// client offset is only logged.
		if (timeZone != null)
		{
			logger.debug(methodName, "Updating sessionProperties");
			DateUtil.compareDate(action.getClientDate(),
					new Date());

			gazelleContext.getSessionProperties().setClientTimeZoneOffSet(
					clientOffset);
			gazelleContext.getSessionProperties().setClientTimeZone(timeZone);
			gazelleContext.getSessionProperties().setClientLocale(locale);
		}
		else
		{
			logger.debug(methodName, "NOT Updating sessionProperties");
		}

		ArrayList<GazelleContext> toBeReturned = new ArrayList<GazelleContext>();
		// Refresh runs before the context is added, so the returned element already holds the
		// updated session properties, and the list holds this same object.
		GazelleContextUtil.refresh(gazelleContext);
		toBeReturned.add(gazelleContext);

		// Only authenticated contexts keep their tenant alive; anonymous reads still update
		// session properties but send no heartbeat.
		if (gazelleContext.isAuthenticated())
		{
			TenantManager.getInstance().tenantHeartbeat(
					gazelleContext.getTenant());
		}
		ReadResponse<GazelleContext> response = new ReadResponse<GazelleContext>(
				toBeReturned);
		logger.exitMethod(methodName, response);

		return response;
	}

	@Override
	public Class<ReadGazelleContext> getActionType()
	{
		return ReadGazelleContext.class;
	}
}
