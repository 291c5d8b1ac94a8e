// Stand-in for gwt-comet's CometServlet, written from the project's callers: each GET is held open
// as one CometServletResponse until it is terminated, the client goes or the hold times out.
package net.zschech.gwt.comet.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CometServlet extends HttpServlet {

	private static final long serialVersionUID = 6147362491357105043L;

	private static final long HOLD_TIMEOUT_MILLIS = 60000;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		CometServletResponse cometResponse = new CometServletResponse(request, response);
		doComet(cometResponse);
		boolean serverInitiated = false;
		try {
			serverInitiated = cometResponse.hold(HOLD_TIMEOUT_MILLIS);
		} catch (InterruptedException e) {
			serverInitiated = true;
			Thread.currentThread().interrupt();
		} finally {
			cometTerminated(cometResponse, serverInitiated);
		}
	}

	/** Called when a request opens its comet response. */
	protected abstract void doComet(CometServletResponse cometResponse) throws ServletException, IOException;

	/** Called once the response is no longer held; serverInitiated is false when the client went. */
	public abstract void cometTerminated(CometServletResponse cometResponse, boolean serverInitiated);
}
