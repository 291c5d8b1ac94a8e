/*
 * Clears the password on the staff records attached to each staff leave entry returned by a read,
 * and leaves create, update and delete results as they are. Every method logs its entry with all
 * of its arguments and its exit with the value it returns. Only the read hook changes anything and
 * only it returns true. It edits the entities inside the response in place, so whatever the caller
 * sends on carries the cleared fields.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblStaffLeave;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StaffLeaveActionPostProcessor implements CRUDActionPostProcessor<TblStaffLeave> {
	/**
	 * Static, so one logger is shared by every instance of this class.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffLeaveActionPostProcessor.class);

	/**
	 * Create results are not altered; the method only logs and returns false.
	 */
	@Override
	public boolean postProcessCreateAction(Create<TblStaffLeave> action, GazelleContext context, Session session,
			String modelName, CreateResponse<TblStaffLeave> response, boolean transactionStarted)
			throws GazelleException {

		String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Goes through the read response's data and nulls the password on both linked staff records,
	 * the one the leave belongs to and the approver.
	 */
	@Override
	public boolean postProcessReadAction(Read<TblStaffLeave> action, GazelleContext context, Session session,
			String modelName, ReadResponse<TblStaffLeave> response, boolean transactionStarted)
			throws GazelleException {

		String methodName = "postProcessReadAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);

		// When the result list is empty the loop does nothing, and the method still returns true.
		for (TblStaffLeave te : response.getData()) {
			// Either link may be absent, so each is checked on its own before it is used. If both
			// links point to the same staff object, its password is simply cleared twice.
			if (te.getTblStaffByStaffId() != null) {
				te.getTblStaffByStaffId().setPassword(null);
			}
			if (te.getTblStaffByApproverStaffId() != null) {
				te.getTblStaffByApproverStaffId().setPassword(null);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	/**
	 * Update results are passed through unchanged, with false returned after logging.
	 */
	@Override
	public boolean postProcessUpdateAction(Update<TblStaffLeave> action, GazelleContext context, Session session,
			String modelName, UpdateResponse<TblStaffLeave> response, boolean transactionStarted)
			throws GazelleException {

		String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Delete responses are untyped and not inspected here; the method logs and returns false.
	 */
	@Override
	public boolean postProcessDeleteAction(Delete<TblStaffLeave> action, GazelleContext context, Session session,
			String modelName, DeleteResponse response, boolean transactionStarted) throws GazelleException {

		String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

}
