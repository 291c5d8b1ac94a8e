/*
 * Runs a Function action by dispatching it to the server-side function class registered for its
 * type, wrapping the call in an access request, a per-tenant Hibernate session and transaction,
 * and a closing event. A static map from FunctionType to function class is built lazily on first
 * lookup. For each call, execute creates a fresh handler, merges the action's entities, runs the
 * handler and commits, then posts the event. DELETEITEM runs with a null session and no
 * transaction. Any failure rolls back, closes the session and is rethrown as a GazelleException.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.function.CalculateTaxFunction;
import com.obtano.gazelle.server.function.CheckValueFunction;
import com.obtano.gazelle.server.function.CustomerTotalSaleFunction;
import com.obtano.gazelle.server.function.DayPaymentFunction;
import com.obtano.gazelle.server.function.DaySaleFunction;
import com.obtano.gazelle.server.function.DeleteItemFunction;
import com.obtano.gazelle.server.function.LastCashActivityFunction;
import com.obtano.gazelle.server.function.MergeItemFunction;
import com.obtano.gazelle.server.function.MinimumSellingPriceFunction;
import com.obtano.gazelle.server.function.OfflineSaleFunction;
import com.obtano.gazelle.server.function.RecalculateSaleUnitCostFunction;
import com.obtano.gazelle.server.function.RecalculateStockQuantityFunction;
import com.obtano.gazelle.server.function.SettlementForDateFunction;
import com.obtano.gazelle.server.function.StaffClockInOutFunction;
import com.obtano.gazelle.server.function.StockFlowReportFunction;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Function.FunctionType;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.FunctionResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class FunctionHandler<T extends Serializable> extends GazelleActionHandler<Function<T>, FunctionResponse<T>> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(FunctionHandler.class);

	/**
	 * Stays null until the first lookup, which fills it once under the class lock.
	 */
	private static Map<Function.FunctionType, Class> functionHandlerMap = null;
	/**
	 * Builds a new HashMap holding fifteen type-to-class entries. A FunctionType left out of this
	 * list makes execute fail with the functionNotImplemented message.
	 */
	private static void constructEntityFunctionHandlerMap() {
		String methodName = "constructEntityFunctionHandlerMap";
		logger.enterMethod(methodName);
		functionHandlerMap = new HashMap<Function.FunctionType, Class>();
	
		// map actions with function
		functionHandlerMap.put(FunctionType.OFFLINESALE, OfflineSaleFunction.class);
		functionHandlerMap.put(FunctionType.MINIMUMSELLINGPRICE, MinimumSellingPriceFunction.class);
		functionHandlerMap.put(FunctionType.CALCULATETAX, CalculateTaxFunction.class);
		functionHandlerMap.put(FunctionType.MERGEITEM, MergeItemFunction.class);
		functionHandlerMap.put(FunctionType.RECALCULATESALEUNITCOST, RecalculateSaleUnitCostFunction.class);
		functionHandlerMap.put(FunctionType.RECALCULATESTOCKQUANTITY, RecalculateStockQuantityFunction.class);
		functionHandlerMap.put(FunctionType.CHECKVALUE, CheckValueFunction.class);
		functionHandlerMap.put(FunctionType.SETTLEMENTFORDATE, SettlementForDateFunction.class);
		functionHandlerMap.put(FunctionType.STAFFCLOCKINOUT, StaffClockInOutFunction.class);
		functionHandlerMap.put(FunctionType.DAYPAYMENT, DayPaymentFunction.class);
		functionHandlerMap.put(FunctionType.DAYSALE, DaySaleFunction.class);
		functionHandlerMap.put(FunctionType.STOCKFLOWREPORT, StockFlowReportFunction.class);
		functionHandlerMap.put(FunctionType.DELETEITEM, DeleteItemFunction.class);
		functionHandlerMap.put(FunctionType.CUSTOMERTOTALSALE, CustomerTotalSaleFunction.class);
		functionHandlerMap.put(FunctionType.LASTCASHACTIVITY, LastCashActivityFunction.class);
		
		logger.debug(methodName,"functionHandlerMap : " + functionHandlerMap.toString());
		logger.exitMethod(methodName);
	}
	
	/**
	 * Reports Function as the action class this handler serves.
	 */
	public Class getActionType() {
		return Function.class;
	}
	
	/**
	 * Returns a new instance on every call, so no handler object is shared between calls. Returns
	 * null when the type has no entry, and a null type also gives null from HashMap.get.
	 * Instantiation needs an accessible no-argument constructor, and any reflection failure is
	 * wrapped in a GazelleException.
	 */
	public static GazelleEntityFunction getEntityFunctionHandler(Function function) throws GazelleException {
		String methodName = "getEntityFunctionHandler";
		logger.enterMethod(methodName,function);
		
		// create function-handler map if not created
		synchronized (FunctionHandler.class) {
			// Both the null check and the build sit inside the lock, so concurrent first callers
			// cannot each build and assign a map.
			if (functionHandlerMap==null) {
				constructEntityFunctionHandlerMap();
			}
		}
		
		FunctionType functionType = function.getFunctionType();
		Class functionHandlerClass = functionHandlerMap.get(functionType);		
		if (functionHandlerClass==null) {
			logger.exitMethod(methodName, null);
			return null;
		}
		
		GazelleEntityFunction functionHandler = null;
		try {
			functionHandler = (GazelleEntityFunction)functionHandlerClass.newInstance();
		} catch (Exception e) {
			throw new GazelleException(e);
		}
		
		logger.exitMethod(methodName, functionHandler);
		return functionHandler;
	}
	
	public FunctionResponse<T> execute(Function<T> action, GazelleContext gazelleContext) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName,action);
		
		// check access
		AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 17, action.getFunctionType().name(), null);
			
		// get function
		GazelleEntityFunction functionHandler = null;
		// Lookup happens after the access request, which uses code 17 and the function type's
		// name.
		functionHandler = getEntityFunctionHandler(action);
		// A null here means the type has no entry in functionHandlerMap.
		if (functionHandler==null)
			throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "functionNotImplemented"));
		logger.debug(methodName, "(" + gazelleContext.getUserName() + ") " +  "FunctionHandler : " + functionHandler.getClass().getName());
		
		// initialize response
		FunctionResponse<T> mainResponse = null;
		
		GazelleEntityFunction entityFunctionHandler = functionHandler;
		
		// initiate transaction; DELETEITEM runs without a session
		Session session = null;
		Transaction tx = null;
		
		try {
			// One tag is shared by the interceptor and the function for this call, tying the
			// session's work to the function's work.
			String transactionTag = CRUDHelper.generateTransactionTag();
			// For DELETEITEM, session and tx stay null, so mergeAction and the function both
			// receive a null session.
			if (action.getFunctionType() != FunctionType.DELETEITEM) {
				session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(new HibernateInterceptor(gazelleContext, transactionTag));
				tx = session.beginTransaction();
			}
			
			// merge action entities
			CRUDHelper.mergeAction(action, session);
						
			// execute function
			T result = (T)entityFunctionHandler.execute(action, gazelleContext, session, transactionTag);
			
			// construct response
			mainResponse = new FunctionResponse<T>(result);
		
			// Commits and closes only when a session was opened, so nothing is committed here for
			// DELETEITEM.
			if (action.getFunctionType() != FunctionType.DELETEITEM) {
				// commit transaction
				tx.commit();
				session.close();
			}
		} catch (Exception e) {
			// Rollback and close each have their own try block, so a failure in one does not skip
			// the other and does not replace the original exception.
			try {
				if (tx != null)
					tx.rollback();
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}

			try {
				if (session != null)
					session.close();
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}

			// A GazelleException is rethrown unchanged, and any other exception is wrapped so
			// callers see a single exception type.
			if (e instanceof GazelleException)
				throw (GazelleException)e;
			else
				throw new GazelleException(e);
		}
		
		// Reached only on success, because every failure above rethrows. It uses the same code 17
		// and type name as the access request.
		EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext,17,action.getFunctionType().name(),"");
		
		logger.exitMethod(methodName, mainResponse);
		// The response wraps whatever the function returned, including null.
		return mainResponse;
	}

}
