/*
 * Runs the system-wide start-up when the container initialises this servlet, passing the servlet
 * context to SystemInit.
 */
package com.obtano.gazelle.server.servlet;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitServlet extends HttpServlet
{
  private static final long serialVersionUID = 5100827507227928351L;
  static final GazelleLogger logger = GazelleLoggerFactory.getLogger(InitServlet.class);
  
  public void init() throws ServletException
  {
    String methodName = "init";
    logger.enterMethod(methodName);
    
    try
    {
      SystemInit gazelleInit = SystemInit.getInstance();
      gazelleInit.initialiseSystem(getServletContext());
    }
    catch (Exception e)
    {
      // Any start-up failure is rethrown as ServletException, so the container does not put this
      // servlet into service.
      throw new ServletException(e);
    }

    logger.exitMethod(methodName);
  }
}
