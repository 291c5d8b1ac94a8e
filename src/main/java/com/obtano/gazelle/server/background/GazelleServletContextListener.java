/*
 * Starts the housekeeping timer when the web application starts and cancels it when it stops,
 * passing the Timer between the two callbacks through a servlet context attribute.
 */
package com.obtano.gazelle.server.background;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class GazelleServletContextListener implements ServletContextListener {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GazelleServletContextListener.class);
	/**
	 * Both period and initial delay: 60000 times 3 is 180000 ms, three minutes.
	 */
	static final int SCHEDULE_MS = 60000*3; 
	
	@Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
		String methodName = "contextInitialized";
		logger.enterMethod(methodName, servletContextEvent);

		ServletContext ctx = servletContextEvent.getServletContext();
		try {

			Timer timer = new Timer();
			GazelleScheduledTask gazelleScheduledTask = new GazelleScheduledTask();
			
			Calendar cal = Calendar.getInstance();
			Date d = cal.getTime();
			// The first run comes one period after startup; fixed-rate scheduling then aims for 6,
			// 9, 12 minutes and catches up on late runs.
			Date startTime = new Date(d.getTime() + SCHEDULE_MS);	
			timer.scheduleAtFixedRate(gazelleScheduledTask, startTime, SCHEDULE_MS);
			
    		// Same key contextDestroyed reads; if scheduling throws, nothing is stored and
    		// shutdown finds null.
    		ctx.setAttribute("timer", timer);

		} catch (Exception e) {
			logger.exception(methodName, e);
		}
    	logger.exitMethod(methodName);
  }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
		String methodName = "contextDestroyed";
		logger.enterMethod(methodName, servletContextEvent);

		ServletContext ctx = servletContextEvent.getServletContext();
    	Timer timer = (Timer)ctx.getAttribute("timer");
    	if(timer != null) {
    		timer.cancel(); 
    	}
    	ctx.removeAttribute("timer");

    	logger.exitMethod(methodName);
  }
}
