/*
 * Clears the passwords of the staff attached to staff attendance records returned by reads, unless
 * the request used the one query meant to include them. The read hook walks each returned
 * attendance row, nulls the password on its staff member if there is one, and returns true.
 * Create, update and delete only log entry and exit and return false.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StaffAttendanceActionPostProcessor implements CRUDActionPostProcessor<TblStaffAttendance>{
	/**
	 * One static logger for the class, created once and shared by all four hooks.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffAttendanceActionPostProcessor.class);
	
	@Override
	public boolean postProcessCreateAction(Create<TblStaffAttendance> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, CreateResponse<TblStaffAttendance> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessCreateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// Creates are not post-processed, so false is returned.
		return false;
	}
	@Override
	public boolean postProcessReadAction(Read<TblStaffAttendance> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, ReadResponse<TblStaffAttendance> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessReadAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// The same exemption pattern as for staff: only STAFFATTENDANCE__PASSWORD keeps the nested
		// staff passwords. Any other query, including a null one, leads to clearing.
		if(action.getQuery()!=Read.Query.STAFFATTENDANCE__PASSWORD)
		{
			// The rows themselves are used without a null check, so the data list must not contain
			// null; an empty list does nothing.
			for(TblStaffAttendance item:response.getData())
			{
				// An attendance row with no staff is skipped rather than failing. For example,
				// with three rows of which one has no staff, two passwords are cleared.
				if(item.getTblStaff()!=null)
				{
					item.getTblStaff().setPassword(null);
				}
			}
		}
		logger.exitMethod(methodName, true);
		// True is returned whether the exempt query was used or not.
		return true;
	}
	@Override
	public boolean postProcessUpdateAction(Update<TblStaffAttendance> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, UpdateResponse<TblStaffAttendance> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessUpdateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		// No work after update or delete, so false is returned.
		return false;
	}
	@Override
	public boolean postProcessDeleteAction(Delete<TblStaffAttendance> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, DeleteResponse response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessDeleteAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		logger.exitMethod(methodName, false);
		return false;
	}

}
