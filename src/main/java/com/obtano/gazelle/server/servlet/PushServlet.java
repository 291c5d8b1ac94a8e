/*
 * Registers each long-lived comet connection with PushManager under its client instance id and
 * tenant, and unregisters it when the connection ends, whichever side ends it.
 */
package com.obtano.gazelle.server.servlet;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.PushManager;

import java.io.IOException;

import javax.servlet.ServletException;

import net.zschech.gwt.comet.server.CometServlet;
import net.zschech.gwt.comet.server.CometServletResponse;

public class PushServlet extends CometServlet
{
  private static final long serialVersionUID = 3633199885521173285L;
  static final GazelleLogger logger = GazelleLoggerFactory.getLogger(PushServlet.class);

  protected void doComet(CometServletResponse cometResponse) throws ServletException, IOException
  {
    String tenant = cometResponse.getRequest().getParameter("a");

    String instanceId = cometResponse.getRequest().getParameter("instanceid");

    // A missing or empty instanceid skips registration, so PushManager never receives that
    // connection. The tenant from a is passed as is, even when null.
    if (instanceId != null && !instanceId.isEmpty())
    {
      PushManager.getInstance().registerComet(cometResponse, instanceId, tenant);
    }
  }

  @Override
  public void cometTerminated(CometServletResponse cometResponse, boolean serverInitiated)
  {
    String tenant = cometResponse.getRequest().getParameter("a");
    String instanceId = cometResponse.getRequest().getParameter("instanceid");

    // Reads the same instanceid and a parameters as registration, so the same pair identifies the
    // entry to remove. The serverInitiated flag is not consulted.
    if (instanceId != null && !instanceId.isEmpty())
    {
      PushManager.getInstance().unregisterComet(cometResponse, instanceId, tenant);
    }
  }
}
