/*
 * Clears customer passwords from read results unless the read used the one query constant that
 * asks for them. The read handler sets each returned TblCustomer's password to null in place and
 * always returns true. Create, update and delete do nothing beyond logging and return false.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class CustomerActionPostProcessor implements CRUDActionPostProcessor<TblCustomer>{

	static GazelleLogger  logger = GazelleLoggerFactory.getLogger(CustomerActionPostProcessor.class);
	
	/**
	 * Writes get no masking; the create, update and delete hooks all return false.
	 */
	@Override
	public boolean postProcessCreateAction(
			Create<TblCustomer> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, CreateResponse<TblCustomer> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessReadAction(
			Read<TblCustomer> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, ReadResponse<TblCustomer> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessReadAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		// Enum constants are compared by reference, so only
		// CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD keeps passwords; any other query, and a null
		// query, takes this branch. For example, a read that returns two customers under another
		// query leaves both with a null password.
		if(request.getQuery() != Read.Query.CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD) {
			// Every customer in the data list is changed, with no check on the current password,
			// so customers that already had none stay null.
			for(TblCustomer c : response.getData()) {
				c.setPassword(null);
			}
		}
		// True is returned whether or not any password was cleared.
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean postProcessUpdateAction(
			Update<TblCustomer> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, UpdateResponse<TblCustomer> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessDeleteAction(
			Delete<TblCustomer> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, DeleteResponse response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
}
