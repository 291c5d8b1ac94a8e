/*
 * Reacts to changes in branch records. After a create, update or delete of a TblBranch, the
 * handler logs its arguments and then passes the request's GazelleContext and Hibernate session to
 * GazelleContextUtil.refresh through refreshBranches. Reads are left untouched. Each handler
 * returns true for the three actions that trigger the refresh and false for the read, and it
 * writes the same value to the exit log.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.GazelleContextUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class BranchActionPostProcessor implements CRUDActionPostProcessor<TblBranch>{

	/**
	 * Shared by every instance and by the static refreshBranches, so entry and exit records from
	 * all handlers go to this one logger.
	 */
	static GazelleLogger  logger = GazelleLoggerFactory.getLogger(BranchActionPostProcessor.class);
	
	/**
	 * Runs after a branch is created. The refresh happens before the exit log, so if it throws a
	 * GazelleException, the exception propagates to the caller and no exit record is written.
	 */
	@Override
	public boolean postProcessCreateAction(
			Create<TblBranch> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, CreateResponse<TblBranch> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		refreshBranches(context,gazelleHibernateSession);
		logger.exitMethod(methodName, true);
		return true;
	}
	
	/**
	 * A read does no work here: only the entry and exit are logged, and false is returned.
	 */
	@Override
	public boolean postProcessReadAction(
			Read<TblBranch> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, ReadResponse<TblBranch> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessReadAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	/**
	 * Follows the same sequence as the create handler: refresh, log the exit, then return true.
	 */
	@Override
	public boolean postProcessUpdateAction(
			Update<TblBranch> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, UpdateResponse<TblBranch> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		refreshBranches(context,gazelleHibernateSession);
		logger.exitMethod(methodName, true);
		return true;
	}
	
	/**
	 * Deletion takes the same refresh path. The DeleteResponse is only logged and is never
	 * inspected.
	 */
	@Override
	public boolean postProcessDeleteAction(
			Delete<TblBranch> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, DeleteResponse response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		refreshBranches(context,gazelleHibernateSession);
		logger.exitMethod(methodName, true);
		return true;
	}
	
	/**
	 * The common step for the three write handlers. It is static, so it needs no instance, and
	 * protected, so subclasses and classes in this package can reuse it. Its exit is logged
	 * without a value because it returns nothing.
	 */
	protected static void refreshBranches(GazelleContext context, Session gazelleHibernateSession) throws GazelleException {
		final String methodName = "refreshBranches";
		logger.enterMethod(methodName,new Object[]{context,gazelleHibernateSession});
		GazelleContextUtil.refresh(context, gazelleHibernateSession);
		logger.exitMethod(methodName);
	}

}
