/*
 * Accepts every order action as it arrives: none of the four hooks reads or changes the action,
 * the session or the context. Create, read and update return false, while delete returns true.
 * Each call only writes an entry line and an exit line through the shared logger.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class OrderActionPreProcessor
		implements CRUDActionPreProcessor<TblOrder>
{
	/**
	 * Static, so all instances log under this class's logger.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(OrderActionPreProcessor.class);
	
	/**
	 * Returns false without touching the create or its entities; the other arguments are only
	 * logged.
	 */
	@Override
	public boolean preProcessCreateAction(Create<TblOrder> create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean preProcessReadAction(Read<TblOrder> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return false;
	}
	
	/**
	 * The update is passed through the same way as the create: logged, unchanged, false.
	 */
	@Override
	public boolean preProcessUpdateAction(Update<TblOrder> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return false;
	}
	
	/**
	 * Unlike the other three hooks, this one returns true, though the delete's entities and
	 * attached actions are left as given.
	 */
	@Override
	public boolean preProcessDeleteAction(Delete<TblOrder> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return true;
	}
}
