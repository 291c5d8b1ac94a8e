/*
 * Clears the password of every staff member nested in staff group read results. The read hook
 * walks each returned group and each staff entry in its staff collection, setting the password to
 * null in place, and returns true. Create, update and delete only log entry and exit and return
 * false.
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
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StaffGroupActionPostProcessor implements CRUDActionPostProcessor<TblStaffGroup>{
	/**
	 * A single static logger shared by all instances of this class.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffGroupActionPostProcessor.class);
	
	@Override
	public boolean postProcessCreateAction(Create<TblStaffGroup> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, CreateResponse<TblStaffGroup> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessCreateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Creates get no post-processing, so false is reported.
		return false;
	}
	@Override
	public boolean postProcessReadAction(Read<TblStaffGroup> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, ReadResponse<TblStaffGroup> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessReadAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// Unlike the staff hooks, there is no exempt query here: every read clears passwords in
		// every returned group.
		for(TblStaffGroup item:response.getData())
		{
			// A group's staff collection may be null, and that group is then skipped; an empty
			// collection simply runs the inner loop zero times.
			if(item.getTblStaffs()!=null)
			{
				for(TblStaff staff:item.getTblStaffs())
				{
					// Each staff entry is used without a check, so the collection must not hold
					// null. For example, two groups holding three and zero staff lead to three
					// cleared passwords.
					staff.setPassword(null);
				}
			}
		}
		logger.exitMethod(methodName, true);
		// True is returned even when no group had any staff.
		return true;
	}
	@Override
	public boolean postProcessUpdateAction(Update<TblStaffGroup> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, UpdateResponse<TblStaffGroup> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessUpdateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Updates and deletes are not post-processed, so false is returned.
		return false;
	}
	@Override
	public boolean postProcessDeleteAction(Delete<TblStaffGroup> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, DeleteResponse response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessDeleteAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		return false;
	}

}
