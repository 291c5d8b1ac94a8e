/*
 * Refreshes the per-tenant settings held by SettingsManager after any country record is created,
 * updated or deleted. The hooks receive no Hibernate Session. Each one logs its inputs, calls
 * refresh on the instance for the tenant in the context, logs the result and returns true. The
 * response and action are passed only to the logger and are never examined.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

public class CountryActionPostTransaction implements CRUDActionPostTransaction<TblCountry> {

	/**
	 * One static logger covering all instances of this class.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CountryActionPostTransaction.class);

	@Override
	public boolean postTransactionCreateAction(Create<TblCountry> action, GazelleContext context, String modelName,
			CreateResponse<TblCountry> response, boolean transactionStarted) throws GazelleException {

		// The context supplies the tenant whose SettingsManager is refreshed; a context from
		// another tenant reloads that tenant instead.
		String methodName = "postTransactionCreateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD COUNTRY TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		// This point is reached only after refresh returns normally. An exception from refresh
		// propagates from the method instead.
		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionUpdateAction(Update<TblCountry> action, GazelleContext context, String modelName,
			UpdateResponse<TblCountry> response, boolean transactionStarted) throws GazelleException {

		// Changing a country calls the same tenant-wide refresh as creating one; it does not
		// reload just the changed entry.
		String methodName = "postTransactionUpdateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD COUNTRY TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionDeleteAction(Delete<TblCountry> action, GazelleContext context, String modelName,
			DeleteResponse response, boolean transactionStarted) throws GazelleException {

		// Removing a country refreshes the tenant's settings as well, so the deleted entry is not
		// served from the previously loaded data.
		String methodName = "postTransactionDeleteAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD COUNTRY TO ENSURE INSTANT AWARENESS OF CHANGES
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

}
