/*
 * Triggers a reload of the tenant's settings in SettingsManager after each create, update or
 * delete of a payment method, so the change is visible without waiting for some later refresh. The
 * hooks take no Session, only the action, the context, the model name, the response and the
 * transaction flag. Each one logs entry, refreshes the tenant named in the context, logs exit and
 * returns true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

public class PaymentMethodActionPostTransaction implements CRUDActionPostTransaction<TblPaymentMethod> {

	/**
	 * Static, shared logger for the three post-transaction hooks.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PaymentMethodActionPostTransaction.class);

	@Override
	public boolean postTransactionCreateAction(Create<TblPaymentMethod> action, GazelleContext context,
			String modelName, CreateResponse<TblPaymentMethod> response, boolean transactionStarted)
			throws GazelleException {

		// Which settings get reloaded depends only on context.getTenant(); the created entity
		// itself is not read.
		String methodName = "postTransactionCreateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD PAYMENT METHOD TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		// True is returned only after refresh completes; if refresh throws, the exception leaves
		// the method and neither the exit log nor the return runs.
		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionUpdateAction(Update<TblPaymentMethod> action, GazelleContext context,
			String modelName, UpdateResponse<TblPaymentMethod> response, boolean transactionStarted)
			throws GazelleException {

		// Updates reload the whole tenant's settings, not just the edited payment method.
		String methodName = "postTransactionUpdateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD PAYMENT METHOD TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionDeleteAction(Delete<TblPaymentMethod> action, GazelleContext context,
			String modelName, DeleteResponse response, boolean transactionStarted) throws GazelleException {

		// A deletion also refreshes the settings, so the removed payment method is dropped from
		// what the tenant's SettingsManager holds.
		String methodName = "postTransactionDeleteAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD PAYMENT METHOD TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

}
