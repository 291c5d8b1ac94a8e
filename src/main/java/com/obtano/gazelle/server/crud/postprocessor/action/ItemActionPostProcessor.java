/*
 * Adjusts item read results according to the name of the read query, and leaves create, update and
 * delete untouched apart from logging and a false result. For queries whose names begin with
 * __WWW_, cost data is replaced in each returned TblItem. For queries whose names contain _CLASS,
 * each item's class is passed to ItemUtil.getBaseClass. The two tests are independent, so a name
 * that passes both gets the masking first and the class resolution second.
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
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class ItemActionPostProcessor implements CRUDActionPostProcessor<TblItem>{

	static GazelleLogger  logger = GazelleLoggerFactory.getLogger(ItemActionPostProcessor.class);
	
	/**
	 * Create, update and delete only log and return false.
	 */
	@Override
	public boolean postProcessCreateAction(
			Create<TblItem> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, CreateResponse<TblItem> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessReadAction(
			Read<TblItem> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, ReadResponse<TblItem> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessReadAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		// Both tests call name() on the query, so the read request must carry a non-null query.
		// Matching is by plain string prefix and substring, not by specific constants.
		if(request.getQuery().name().startsWith("__WWW_")) {
			//Hide cost price and running sums for WWW queries
			logger.debug(methodName, "WWW : Set cost price to null");
			for(TblItem tblItem : response.getData()) {
				// The cost price becomes -1 rather than null, while the two running sums become
				// null.
				tblItem.setBaseCostPrice(new BigDecimal(-1));
				tblItem.setRunningQtySum(null);
				tblItem.setRunningUnitCostSum(null);
			}
		}
		
		// The contains test matches _CLASS anywhere in the name, including at its end or inside a
		// longer word.
		if(request.getQuery().name().contains("_CLASS")) {
			//Resolve the parent class chain of each item's class
			logger.debug(methodName, "Getting parent classes");
			for(TblItem tblItem : response.getData()) {
				TblClass tblClass = tblItem.getTblClass();
				ItemUtil.getBaseClass(tblClass);		
			}
		}
		
		// True is returned even when neither name test matched and the data was left as it was.
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean postProcessUpdateAction(
			Update<TblItem> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, UpdateResponse<TblItem> response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean postProcessDeleteAction(
			Delete<TblItem> request, GazelleContext context, Session gazelleHibernateSession, String clientHost, DeleteResponse response, boolean isMobile)
	throws GazelleException {
		final String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName,new Object[]{request,context,gazelleHibernateSession,clientHost,response,isMobile});
		logger.exitMethod(methodName, false);
		return false;
	}
	
}
