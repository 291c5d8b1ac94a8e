/*
 * Holds the tenant, context, servlet and request that every updater shares. Its update() runs the
 * subclass's doUpdate and returns that int result unchanged.
 */
package com.obtano.gazelle.server.api.handler.util.update;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public abstract class BaseUpdater {

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(BaseUpdater.class);
	
	protected String tenant;
	protected GazelleContext gazelleContext;
	protected HttpServlet servlet;
	protected HttpServletRequest servletRequest;
	
	public BaseUpdater(String tenant,GazelleContext gazelleContext,HttpServlet servlet,HttpServletRequest servletRequest){
		this.tenant = tenant;
		this.gazelleContext = gazelleContext;
		this.servlet = servlet;
		this.servletRequest = servletRequest;
	}
	
	/**
	 * Each subclass here reads its values from servletRequest and returns the id of the record it
	 * changed, taken from the request.
	 */
	public abstract int doUpdate() throws GazelleException;
	
	public int update() throws GazelleException {
		return doUpdate();
	}
	
}
