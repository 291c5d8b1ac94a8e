/*
 * Post-processing hooks for sale item CRUD actions, each called with the action, the
 * GazelleContext, the Hibernate session, the raw JSON request and the built response. Create,
 * update and delete only log entry and exit and return false. Read returns true and, for queries
 * whose name contains _CLASS, takes each returned sale item's item class and passes it to
 * ItemUtil.getBaseClass. Every hook logs its full argument list on entry and its result on exit.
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
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import org.hibernate.Session;

public class SaleItemActionPostProcessor implements CRUDActionPostProcessor<TblSaleItem>{
	/**
	 * One static logger shared by all instances and created once when the class loads; each hook
	 * passes its own method name so that entry and exit lines can be paired.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleItemActionPostProcessor.class);
	
	@Override
	public boolean postProcessCreateAction(Create<TblSaleItem> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, CreateResponse<TblSaleItem> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessCreateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		
		logger.exitMethod(methodName, false);
		// Creates need no post-processing here, so false is reported; only the read hook reports
		// true.
		return false;
	}
	@Override
	public boolean postProcessReadAction(Read<TblSaleItem> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, ReadResponse<TblSaleItem> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessReadAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// name() gives the enum constant's name and contains is a substring test, so a query
		// qualifies if _CLASS appears anywhere in that name, not only at the end; other reads go
		// straight to returning true.
		if(action.getQuery().name().contains("_CLASS"))
		{
			logger.debug(methodName, "Getting parent classes");
			// getTblItem() and getTblClass() are dereferenced without checks, so a row with a null
			// item throws NullPointerException here; an empty data list makes the loop do nothing.
			for(TblSaleItem obj:response.getData())
			{
				TblClass cls=obj.getTblItem().getTblClass();
				cls=ItemUtil.getBaseClass(cls);
			}
		}
		logger.exitMethod(methodName, true);
		// True is returned whether or not the _CLASS branch ran.
		return true;
	}
	@Override
	public boolean postProcessUpdateAction(Update<TblSaleItem> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, UpdateResponse<TblSaleItem> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessUpdateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		
		logger.exitMethod(methodName, false);
		// Updates get no post-processing, so false is returned, the same as for create and delete.
		return false;
	}
	@Override
	public boolean postProcessDeleteAction(Delete<TblSaleItem> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, DeleteResponse response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessDeleteAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		
		logger.exitMethod(methodName, false);
		return false;
	}

}
