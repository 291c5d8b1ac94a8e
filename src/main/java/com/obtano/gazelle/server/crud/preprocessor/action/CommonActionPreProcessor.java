/*
 * Rewrites read filters, for any entity type, so that class hierarchy conditions on TblClass
 * become plain equality tests. The read filter is walked recursively. Each ObjectFilter whose
 * qualifier is PARENTCLASSOF or CHILDCLASSOF and whose value is a TblClass is swapped for an OR
 * CompoundFilter of CLASS EQUALS tests. PARENTCLASSOF expands to the class and all its
 * descendants, and CHILDCLASSOF to the class and all its ancestors, with the root class refreshed
 * from the session first. Create, update and delete are untouched and return false.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.hibernate.Session;

public class CommonActionPreProcessor
		implements CRUDActionPreProcessor<Serializable>
{
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(CommonActionPreProcessor.class);
	
	@Override
	public boolean preProcessCreateAction(Create<Serializable> create,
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
	public boolean preProcessReadAction(Read<Serializable> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext,
				session, transactionTag, main);
		
		// The read must carry a non-null filter. It is changed in place, so the read itself holds
		// the rewritten conditions afterwards.
		CompoundFilter filter = read.getFilter();
		processCompoundFilter(filter, session, gazelleContext);
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean preProcessUpdateAction(Update<Serializable> update,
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
	public boolean preProcessDeleteAction(Delete<Serializable> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return false;
	}
	
	// Replaces class hierarchy filters on TblClass with OR-filters over the matching classes
	private static void processCompoundFilter(CompoundFilter filter,
			Session session, GazelleContext gazelleContext)
	{
		ArrayList<Filter> filters = filter.getFilterList();
		// The size is re-read on each pass because replacements are appended at the end. An
		// appended OR filter is later visited and recursed into, but its children are EQUALS
		// filters, so nothing is replaced twice.
		for (int i = 0; i < filters.size(); i++) {
			Filter filter_ = filters.get(i);
			if (filter_ instanceof CompoundFilter) {
				processCompoundFilter((CompoundFilter) filter_,
						session, gazelleContext);
			}
			if (filter_ instanceof ObjectFilter
					&& ((ObjectFilter) filter_)
							.getQualifier() == ObjectFilter.Qualifier.PARENTCLASSOF
					&& ((ObjectFilter) filter_).getValue() instanceof TblClass)
			{
				// The replacement is appended and the original removed, which shifts later filters
				// down one place; i-- makes the loop revisit position i. Example: [X, P, Y] with P
				// replaced becomes [X, Y, P'], and Y is checked next.
				filters.add(replaceParentClassOfTblClassFilter(
						(ObjectFilter) filter_, session));
				filters.remove(filter_);
				i--;
			}
			if (filter_ instanceof ObjectFilter
					&& ((ObjectFilter) filter_)
							.getQualifier() == ObjectFilter.Qualifier.CHILDCLASSOF
					&& ((ObjectFilter) filter_).getValue() instanceof TblClass)
			{
				filters.add(replaceChildClassOfTblClassFilter(
						(ObjectFilter) filter_, session));
				filters.remove(filter_);
				i--;
			}
		}
	}
	
	private static Filter replaceParentClassOfTblClassFilter(
			ObjectFilter filter, Session session)
	{
		CompoundFilter ret = new CompoundFilter(
				CompoundFilter.Qualifier.OR);
		TblClass rootTblClass = (TblClass) filter.getValue();
		// Refreshing reloads the class from the database, so its child set reflects current rows
		// before it is walked.
		session.refresh(rootTblClass);
		fillChildCompoundFilter(ret, rootTblClass);
		return ret;
	}
	
	private static Filter replaceChildClassOfTblClassFilter(
			ObjectFilter filter, Session session)
	{
		CompoundFilter ret = new CompoundFilter(
				CompoundFilter.Qualifier.OR);
		TblClass rootTblClass = (TblClass) filter.getValue();
		// Refreshed for the same reason, here before its parent chain is followed.
		session.refresh(rootTblClass);
		fillParentCompoundFilter(ret, rootTblClass);
		return ret;
	}
	
	private static void fillChildCompoundFilter(CompoundFilter filter,
			TblClass tblClass)
	{
		// Depth-first: the class comes first, then each subtree. Example: R with children A and B,
		// and A with child C, gives OR(R, A, C, B), with sibling order following the set's
		// iterator.
		filter.addFilter(new ObjectFilter<Read.Field>(Read.Field.CLASS,
				ObjectFilter.Qualifier.EQUALS, tblClass));
		Iterator<TblClass> childrenClassIterator = tblClass.getTblClasses()
				.iterator();
		while (childrenClassIterator.hasNext()) {
			TblClass children = childrenClassIterator.next();
			// The root class refers to itself
			if (children.getClassId().equals(tblClass.getClassId())) {
				continue;
			}
			fillChildCompoundFilter(filter, children);
		}
	}
	
	private static void fillParentCompoundFilter(CompoundFilter filter,
			TblClass tblClass)
	{
		filter.addFilter(new ObjectFilter<Read.Field>(Read.Field.CLASS,
				ObjectFilter.Qualifier.EQUALS, tblClass));
		// The chain ends at a class whose parent has its own id, and every class along the way
		// must have a non-null parent. Example: C under A under a self-parented R gives OR(C, A,
		// R).
		TblClass parentTblClass = tblClass.getTblClass();
		if (parentTblClass.getClassId().equals(tblClass.getClassId())) {
			return;
		}
		
		fillParentCompoundFilter(filter, parentTblClass);
	}
}
