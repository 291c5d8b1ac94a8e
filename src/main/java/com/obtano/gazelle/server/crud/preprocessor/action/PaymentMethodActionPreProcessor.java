/*
 * Payment-method requests need no extra work: each of the four hooks only logs entry and exit and
 * returns at once, without reading the action or using the session. Create, update and delete
 * return false, while read returns true.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PaymentMethodActionPreProcessor implements CRUDActionPreProcessor<TblPaymentMethod> {

	/**
	 * One logger shared by every instance and written to on entry and exit of each hook.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(PaymentMethodActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblPaymentMethod> create,
			GazelleContext gazelleContext, Session session, String transactionTag,
			boolean main) throws GazelleException {
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag, main);
		logger.exitMethod(methodName, false);
		// Returns false without changing the create action.
		return false;
	}

	@Override
	public boolean preProcessReadAction(Read<TblPaymentMethod> read,
			GazelleContext gazelleContext, Session session, String transactionTag,
			boolean main) throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session,
				transactionTag, main);
		logger.exitMethod(methodName, false);
		// Read returns true, although the exit entry is logged with false.
		return true;
	}

	@Override
	public boolean preProcessUpdateAction(Update<TblPaymentMethod> update,
			GazelleContext gazelleContext, Session session, String transactionTag,
			boolean main) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag, main);

		logger.exitMethod(methodName, false);
		// Returns false without adding any related actions to the update.
		return false;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblPaymentMethod> delete,
			GazelleContext gazelleContext, Session session, String transactionTag,
			boolean main) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag, main);

		logger.exitMethod(methodName, false);
		// Returns false and attaches no further deletions.
		return false;
	}

}
