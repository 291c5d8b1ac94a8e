/*
 * Removes passwords from staff records returned by reads, except for the one query whose results
 * are meant to carry them. The read hook checks the query, clears each returned staff member's
 * password in place unless that query was used, and returns true. Create, update and delete only
 * log entry and exit and return false.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StaffActionPostProcessor implements CRUDActionPostProcessor<TblStaff>{
	/**
	 * One static logger shared by all instances; each hook tags its lines with its own method
	 * name.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffActionPostProcessor.class);
	
	@Override
	public boolean postProcessCreateAction(Create<TblStaff> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, CreateResponse<TblStaff> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessCreateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Creates need no post-processing here, so false is returned.
		return false;
	}
	@Override
	public boolean postProcessReadAction(Read<TblStaff> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, ReadResponse<TblStaff> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessReadAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// Enum constants are singletons, so != is an identity check against the one query allowed
		// to return passwords. Any other query clears them, and so does a null query, because null
		// is never equal to that constant.
		if(action.getQuery()!=Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD)
		{
			// Each item is used without a null check, so the data list must not hold null entries;
			// an empty list makes this a no-op.
			for(TblStaff item:response.getData())
			{
				item.setPassword(null);
			}
		}
		logger.exitMethod(methodName, true);
		// True is returned for the password query as well, even though nothing was changed in that
		// case.
		return true;
	}
	@Override
	public boolean postProcessUpdateAction(Update<TblStaff> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, UpdateResponse<TblStaff> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessUpdateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Updates and deletes are left as they are, and false is returned.
		return false;
	}
	@Override
	public boolean postProcessDeleteAction(Delete<TblStaff> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, DeleteResponse response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessDeleteAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		return false;
	}

}
