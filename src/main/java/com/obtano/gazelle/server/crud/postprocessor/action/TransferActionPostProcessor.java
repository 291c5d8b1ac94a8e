/*
 * Post-processes transfer records by nulling the password on the staff record each transfer refers
 * to whenever transfers are read. Writes (create, update, delete) are only logged and return
 * false. Every hook logs entry with all of its parameters and exit with its boolean result. The
 * read hook mutates the entities held in the response directly and is the only one that returns
 * true.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class TransferActionPostProcessor implements CRUDActionPostProcessor<TblTransfer> {
	/**
	 * Single static logger for the class, used for entry and exit tracing.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferActionPostProcessor.class);

	/**
	 * The created transfer is not modified; false is returned after logging.
	 */
	@Override
	public boolean postProcessCreateAction(Create<TblTransfer> action, GazelleContext context, Session session,
			String modelName, CreateResponse<TblTransfer> response, boolean transactionStarted)
			throws GazelleException {

		String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Removes the linked staff member's password from every transfer in the read result, then
	 * reports true.
	 */
	@Override
	public boolean postProcessReadAction(Read<TblTransfer> action, GazelleContext context, Session session,
			String modelName, ReadResponse<TblTransfer> response, boolean transactionStarted) throws GazelleException {

		String methodName = "postProcessReadAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		// Iterates the response's own list, so the changes land in the objects the caller
		// receives. Transfers with no staff link are passed over by the null check.
		for (TblTransfer te : response.getData()) {
			if (te.getTblStaff() != null) {
				te.getTblStaff().setPassword(null);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	/**
	 * No update handling beyond tracing; returns false.
	 */
	@Override
	public boolean postProcessUpdateAction(Update<TblTransfer> action, GazelleContext context, Session session,
			String modelName, UpdateResponse<TblTransfer> response, boolean transactionStarted)
			throws GazelleException {

		String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Delete is traced and answered with false, leaving the response untouched.
	 */
	@Override
	public boolean postProcessDeleteAction(Delete<TblTransfer> action, GazelleContext context, Session session,
			String modelName, DeleteResponse response, boolean transactionStarted) throws GazelleException {

		String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

}
