/*
 * Builds a fresh GazelleContext for an API session by executing a ReadGazelleContext action marked
 * as a start, after removing the GazelleContext session attribute through ServerUtil. Before
 * execution it derives the client's time zone by comparing the clientdate parameter with the
 * server clock, rounds the difference to whole hours, and stores both an Etc/GMT zone name and a
 * minute offset on the action.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ReadGazelleContextAPIHandler {

	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(ReadGazelleContextAPIHandler.class);
	
	private static ReadGazelleContextAPIHandler INSTANCE = null;
	
	private ReadGazelleContextAPIHandler() {
		
	}
	
	public static ReadGazelleContextAPIHandler getInstance() {
		if (INSTANCE == null) INSTANCE = new ReadGazelleContextAPIHandler();
		return INSTANCE;
	}
	
	public GazelleContext process(String tenant, HttpServlet servlet, HttpServletRequest request) throws GazelleException {
		HttpSession httpSession = request.getSession();
		ServerUtil.removeSessionAttribute(httpSession, "GazelleContext", "API");
		
		ReadGazelleContext action = new ReadGazelleContext();
		
		/*
		 * set timezone of client
		 */
		Date serverDate = new Date();
		Date clientDate;
		String clientDateParam = request.getParameter("clientdate");
		if (clientDateParam != null) {
			// The client date is parsed by the server, so its distance from the server clock
			// stands for the zone difference; without the parameter that difference is about zero
			// and the server's own offset is used.
			clientDate = DateUtilServer.parseDateTimeAPIFull(clientDateParam);
		} else {
			clientDate = serverDate;
		}
		action.setClientDate(new Date());
		int clientToServerOffset = (int) ((clientDate.getTime() - new Date().getTime()) / (60 * 1000)); // in minutes
		// getTimezoneOffset is the minutes UTC is ahead of server local time, so a UTC server and
		// a client 480 minutes ahead give 0 - 480 = -480, hour 8, "Etc/GMT-8" and offset -480; Etc
		// names invert the sign, so that zone is UTC+8.
		int finalOffset = serverDate.getTimezoneOffset() - clientToServerOffset;
		int offsetValue = finalOffset;
		if (offsetValue < 0) {
			offsetValue = 0 - offsetValue;
		}
		int hour = offsetValue / 60;
		int minute = offsetValue % 60;
		// Rounds to the nearest hour, with exactly half rounding down: 345 minutes gives 6 and 330
		// gives 5; the truncating division above can yield 479 for a true 480, which this lifts
		// back to 8.
		if (minute > 30) {
			hour++;
		}
		String timeZone;
		if (finalOffset < 0) {
			timeZone = "Etc/GMT-";
			action.setClientTimezoneOffSet(-(hour * 60));
		} else {
			timeZone = "Etc/GMT+";
			action.setClientTimezoneOffSet(hour * 60);
		}
		timeZone += hour;
		action.setTimeZone(timeZone);

		action.setStart(true);
		ReadResponse<GazelleContext> actionResponse = APIHelper.execute(action, servlet, request, tenant);
		// Expects at least one context in the response; an empty list throws
		// IndexOutOfBoundsException.
		GazelleContext gazelleContext = actionResponse.getData().get(0);
		
		return gazelleContext;
	}

}
