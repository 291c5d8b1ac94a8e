/*
 * Strips passwords from the people attached to collection records before a read response is
 * returned. For each TblCollection, it clears the password on the collection's own staff member,
 * and on the staff member and customer of its linked sale. Only the read handler does work and
 * returns true; create, update and delete just log and return false. The entities are changed in
 * place in the response's data list.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class CollectionActionPostProcessor implements CRUDActionPostProcessor<TblCollection>{

	static GazelleLogger  logger = GazelleLoggerFactory.getLogger(CollectionActionPostProcessor.class);
	
	/**
	 * Creates, updates and deletes get no masking here and return false.
	 */
	@Override
	public boolean postProcessCreateAction(
			Create<TblCollection> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, CreateResponse<TblCollection> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessReadAction(
			Read<TblCollection> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, ReadResponse<TblCollection> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessReadAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		// Every level is null-checked, so a collection with no staff or no sale, or a sale with no
		// staff or customer, is skipped at that level rather than failing. For example, a
		// collection with staff but no sale has only that staff member's password cleared.
		for(TblCollection t : response.getData()) {
			if(t.getTblStaff()!=null) {
				t.getTblStaff().setPassword(null);
			}
			// The sale's staff member and customer are handled independently, so if one is
			// missing, the other is still cleared.
			if(t.getTblSale()!=null) {
				if(t.getTblSale().getTblStaff() != null)
					t.getTblSale().getTblStaff().setPassword(null);
				if(t.getTblSale().getTblCustomer()!=null)
					t.getTblSale().getTblCustomer().setPassword(null);
			}
		}
		// True is returned even when the data list is empty and nothing was cleared.
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean postProcessUpdateAction(
			Update<TblCollection> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, UpdateResponse<TblCollection> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessDeleteAction(
			Delete<TblCollection> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, DeleteResponse response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
}
