/*
 * Supplies the CRUD pre-processing hooks for terminal entities, and each of the four hooks is a
 * pass-through. Each one logs its entry with every argument, logs its exit with the result, and
 * returns false without reading or changing the action, the context or the Hibernate session. The
 * transfer and void pre-processors beside it return true from the hooks where they attach extra
 * actions or rewrite entities.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class TerminalActionPreProcessor implements CRUDActionPreProcessor<TblTerminal> {
	/**
	 * One logger is shared by every instance of this class and by all four hooks.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TerminalActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblTerminal> create, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		// The same name is passed to both the entry and the exit log calls so the two log lines
		// can be paired.
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, explicitTransaction);
		// The exit log records the same false value that the next line returns.
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessReadAction(Read<TblTerminal> read, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, explicitTransaction);
		// Reads of terminals get no pre-processing; the read action is passed through untouched.
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessUpdateAction(Update<TblTerminal> update, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, explicitTransaction);
		// Updates of terminals are passed through as well, with no extra actions attached.
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblTerminal> delete, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, explicitTransaction);
		// Deletes of terminals are not expanded to any related records here.
		logger.exitMethod(methodName, false);
		return false;
	}
}
