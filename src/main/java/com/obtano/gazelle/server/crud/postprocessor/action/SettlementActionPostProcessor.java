/*
 * Clears staff passwords in settlement read results. The read hook goes through every returned
 * settlement and sets the password of its attached staff member to null, then returns true.
 * Create, update and delete hooks only log entry and exit and return false. The change is made in
 * place on the entity objects in the response, so any later code that reads the response sees the
 * cleared value.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class SettlementActionPostProcessor implements CRUDActionPostProcessor<TblSettlement>{
	/**
	 * One logger for the class, created at class load and used by all four hooks.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SettlementActionPostProcessor.class);
	
	@Override
	public boolean postProcessCreateAction(Create<TblSettlement> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, CreateResponse<TblSettlement> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessCreateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Nothing is done after a create, so false is reported, unlike the read hook.
		return false;
	}
	@Override
	public boolean postProcessReadAction(Read<TblSettlement> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, ReadResponse<TblSettlement> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessReadAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// Runs for every read query and has no exempt query, unlike the staff and staff-attendance
		// hooks; an empty result list leaves nothing to do.
		for(TblSettlement stl:response.getData())
		{
			// A settlement may have no staff attached. Skipping null avoids a NullPointerException
			// while still clearing the password of every staff member that is present.
			if(stl.getTblStaff()!=null)
			{
				stl.getTblStaff().setPassword(null);
			}
		}
		logger.exitMethod(methodName, true);
		// True is returned even when the list was empty or no settlement had staff.
		return true;
	}
	@Override
	public boolean postProcessUpdateAction(Update<TblSettlement> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, UpdateResponse<TblSettlement> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessUpdateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Updates and deletes get no post-processing, so both return false.
		return false;
	}
	@Override
	public boolean postProcessDeleteAction(Delete<TblSettlement> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, DeleteResponse response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessDeleteAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		return false;
	}

}
