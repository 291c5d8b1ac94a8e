/*
 * Strips the password from the staff record linked to each stock count item in a read result. The
 * create, update and delete hooks do nothing beyond logging. Each method records entry with its
 * arguments and exit with its return value through one shared logger. True comes back only from
 * the read hook, which changes the returned entities in place rather than building copies.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StockCountItemActionPostProcessor implements CRUDActionPostProcessor<TblStockCountItem> {
	/**
	 * Class-wide static logger used by all four hooks.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountItemActionPostProcessor.class);

	/**
	 * Nothing is done to created items; the hook logs and returns false.
	 */
	@Override
	public boolean postProcessCreateAction(Create<TblStockCountItem> action, GazelleContext context, Session session,
			String modelName, CreateResponse<TblStockCountItem> response, boolean transactionStarted)
			throws GazelleException {

		String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Clears the password of the staff linked to each item in the response so that the read result
	 * no longer holds that value, then returns true.
	 */
	@Override
	public boolean postProcessReadAction(Read<TblStockCountItem> action, GazelleContext context, Session session,
			String modelName, ReadResponse<TblStockCountItem> response, boolean transactionStarted)
			throws GazelleException {
		String methodName = "postProcessReadAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);

		// Items without a linked staff record are skipped by the null check. An empty data list
		// leaves the loop body unrun.
		for (TblStockCountItem te : response.getData()) {
			if (te.getTblStaff() != null) {
				te.getTblStaff().setPassword(null);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	/**
	 * Updated items are left unchanged; the result is false.
	 */
	@Override
	public boolean postProcessUpdateAction(Update<TblStockCountItem> action, GazelleContext context, Session session,
			String modelName, UpdateResponse<TblStockCountItem> response, boolean transactionStarted)
			throws GazelleException {
		String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Deletion needs no follow-up here, so the hook logs and answers false.
	 */
	@Override
	public boolean postProcessDeleteAction(Delete<TblStockCountItem> action, GazelleContext context, Session session,
			String modelName, DeleteResponse response, boolean transactionStarted) throws GazelleException {
		String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName, action, context, session, modelName, response, transactionStarted);
		logger.exitMethod(methodName, false);
		return false;
	}

}
