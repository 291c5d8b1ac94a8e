/*
 * Implements every CRUD post-processing hook for Serializable entities without changing anything.
 * Each of the four handlers logs its arguments on entry, logs false on exit and returns false. The
 * request, response, context and session are not read except to pass them to the logger, so these
 * handlers make no change to them.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * Because it is typed on Serializable rather than a single entity class, it matches any request
 * whose entity type parameter is Serializable.
 */
public class CommonActionPostProcessor implements CRUDActionPostProcessor<Serializable>{

	static GazelleLogger  logger = GazelleLoggerFactory.getLogger(CommonActionPostProcessor.class);
	
	/**
	 * The create hook only logs, and the false it returns is the same value recorded by
	 * exitMethod.
	 */
	@Override
	public boolean postProcessCreateAction(
			Create<Serializable> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, CreateResponse<Serializable> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Reads pass through unchanged, unlike the entity-specific processors in this package, which
	 * adjust read results.
	 */
	@Override
	public boolean postProcessReadAction(
			Read<Serializable> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, ReadResponse<Serializable> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessReadAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	/**
	 * Update and delete follow the same log-only pattern and also return false.
	 */
	@Override
	public boolean postProcessUpdateAction(
			Update<Serializable> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, UpdateResponse<Serializable> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessDeleteAction(
			Delete<Serializable> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, DeleteResponse response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
}
