/*
 * Post-processes TblClass CRUD results and does work only for reads. Each class in a read response
 * is passed to ItemUtil.getBaseClass before the response leaves. Create, update and delete only
 * log entry and exit and return false, while the read handler returns true. Every handler logs the
 * value it returns.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import org.hibernate.Session;

public class ClassActionPostProcessor implements CRUDActionPostProcessor<TblClass>{

	static GazelleLogger  logger = GazelleLoggerFactory.getLogger(ClassActionPostProcessor.class);
	
	/**
	 * Create, like update and delete below, does nothing beyond logging and returns false.
	 */
	@Override
	public boolean postProcessCreateAction(
			Create<TblClass> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, CreateResponse<TblClass> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	/**
	 * Walks response.getData() in order and calls ItemUtil.getBaseClass once per class. An empty
	 * list skips the loop but still returns true. The request, session and client host are used
	 * only for logging.
	 */
	@Override
	public boolean postProcessReadAction(
			Read<TblClass> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, ReadResponse<TblClass> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessReadAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		//Resolve the parent class chain of each returned class
		for(TblClass tblClass : response.getData()) {
			// This is logged inside the loop, so a response with three classes writes this debug
			// line three times.
			logger.debug(methodName, "Getting parent classes");
			ItemUtil.getBaseClass(tblClass);
		}
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean postProcessUpdateAction(
			Update<TblClass> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, UpdateResponse<TblClass> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessDeleteAction(
			Delete<TblClass> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, DeleteResponse response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
}
