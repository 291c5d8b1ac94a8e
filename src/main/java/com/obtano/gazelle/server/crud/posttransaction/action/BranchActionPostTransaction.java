/*
 * Keeps each tenant's cached settings in step with branch data by calling refresh on that tenant's
 * SettingsManager after every branch create, update or delete. None of the hooks works with a
 * Session. Each one logs its arguments on entry, reloads the settings for the tenant taken from
 * the context, logs true on exit and returns true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

public class BranchActionPostTransaction implements CRUDActionPostTransaction<TblBranch> {

	/**
	 * Class-level static logger for entry and exit tracing.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(BranchActionPostTransaction.class);

	@Override
	public boolean postTransactionCreateAction(Create<TblBranch> action, GazelleContext context, String modelName,
			CreateResponse<TblBranch> response, boolean transactionStarted) throws GazelleException {

		// Only the tenant carried in the context is reloaded; the action and response are logged
		// but not read.
		String methodName = "postTransactionCreateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD BRANCH TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		// If the refresh fails with an exception, it propagates from here before true is logged or
		// returned.
		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionUpdateAction(Update<TblBranch> action, GazelleContext context, String modelName,
			UpdateResponse<TblBranch> response, boolean transactionStarted) throws GazelleException {

		// Updates reload in the same way, so a renamed or changed branch shows up without waiting
		// for another refresh.
		String methodName = "postTransactionUpdateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD BRANCH TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionDeleteAction(Delete<TblBranch> action, GazelleContext context, String modelName,
			DeleteResponse response, boolean transactionStarted) throws GazelleException {

		// Deletes also trigger the reload, so the removed branch no longer appears in the tenant's
		// loaded settings.
		String methodName = "postTransactionDeleteAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD BRANCH TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

}
