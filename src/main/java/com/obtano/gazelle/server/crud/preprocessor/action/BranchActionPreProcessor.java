/*
 * Expands a delete of branches so that each branch's terminals are deleted with it, by attaching
 * one Delete of TblTerminal for each branch that has any to the incoming delete action. Create and
 * update leave the action untouched and answer false. Read leaves it untouched but answers true.
 * Delete answers true after any terminal deletes have been attached. The class keeps no state
 * apart from the shared static logger, so one instance can serve any number of calls.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class BranchActionPreProcessor
		implements CRUDActionPreProcessor<TblBranch>
{
	/**
	 * Shared by all instances; every method logs its arguments on entry and a flag on exit through
	 * it.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(BranchActionPreProcessor.class);
	
	@Override
	public boolean preProcessCreateAction(Create<TblBranch> create,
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
	public boolean preProcessReadAction(Read<TblBranch> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return true;
	}
	
	@Override
	public boolean preProcessUpdateAction(Update<TblBranch> update,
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
	
	@Override
	public boolean preProcessDeleteAction(Delete<TblBranch> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext,
				session, transactionTag, main);
		
		// Every branch of the delete is inspected, so the terminals of each branch are cascaded.
		for (TblBranch tblBranch : delete.getEntities()) {
		
		// Deleting a branch also deletes its terminals
		if (tblBranch.getTblTerminals() != null) {
			// The terminals are copied into a fresh list, so the new Delete holds its own
			// collection rather than the branch's association set.
			ArrayList<TblTerminal> tblTerminals = new ArrayList<TblTerminal>();
			for (TblTerminal tblTerminal : tblBranch.getTblTerminals()) {
				tblTerminals.add(tblTerminal);
			}
			
			// A branch with a non-null but empty terminal set adds nothing. For example, a delete
			// of two branches holding three and zero terminals attaches one Delete of three
			// terminals.
			if (!tblTerminals.isEmpty()) {
				Delete<TblTerminal> deleteTerminals = new Delete<TblTerminal>(
						tblTerminals);
				delete.addDelete(deleteTerminals);
			}
		}
		}
		logger.exitMethod(methodName, true);
		return true;
	}
}
