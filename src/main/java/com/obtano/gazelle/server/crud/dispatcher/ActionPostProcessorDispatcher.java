/*
 * Runs post-processing for create, read, update and delete actions inside a Hibernate session. For
 * each action the shared CommonActionPostProcessor runs first, then an optional handler picked by
 * entity class. The nested singleton mapping keeps one handler instance per entity class and
 * resolves a class by exact match first, then by superclass or interface match. For create, update
 * and delete the class comes from the first entity in the action; for read it comes from the
 * action's query through CRUDHelper.QueryToClassMapping. Every handler receives the same context,
 * session, transaction tag, response and main flag.
 */
package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.postprocessor.action.BranchActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.ClassActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.CollectionActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.CommonActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.CustomerActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.ItemActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.NotificationActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.OrderActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.PaymentActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.PurchaseActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.PurchaseOrderActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.SaleActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.SaleItemActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.SettingActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.SettlementActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.StaffActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.StaffAttendanceActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.StaffGroupActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.StaffLeaveActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.StockCountItemActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.TransferActionPostProcessor;
import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblNotification;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblStaffLeave;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.hibernate.Session;

public class ActionPostProcessorDispatcher {

	/**
	 * Set when this class is initialised, so the mapping and all its handler instances are built
	 * before the first dispatch.
	 */
	static ActionPostProcessorMapping actionPostProcessorMapping = ActionPostProcessorMapping.getInstance();
	/**
	 * One instance shared by every call. It always runs before the type-specific handler, so
	 * anything it puts into the response or session is already there when that handler runs.
	 */
	static final CommonActionPostProcessor commonActionPostProcessor = new CommonActionPostProcessor(); 
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ActionPostProcessorDispatcher.class);
	
	/**
	 * Registry of type-specific handlers, filled once in the private constructor; each handler
	 * instance is reused for every action on its entity class.
	 */
	public static class ActionPostProcessorMapping {

		/**
		 * Raw Class keys with twenty entries; an entity class that is not here and does not extend
		 * or implement any key gets no type-specific handling.
		 */
		private HashMap<Class, CRUDActionPostProcessor> actionPostProcessorMap = new HashMap<Class, CRUDActionPostProcessor>();
		
		/**
		 * Stays null until the first call to getInstance.
		 */
		private static ActionPostProcessorMapping instance = null;
		
		private ActionPostProcessorMapping() {
			actionPostProcessorMap.put(TblBranch.class, new BranchActionPostProcessor());
			actionPostProcessorMap.put(TblClass.class, new ClassActionPostProcessor());
			actionPostProcessorMap.put(TblSaleItem.class, new SaleItemActionPostProcessor());
			actionPostProcessorMap.put(TblOrder.class, new OrderActionPostProcessor());
			actionPostProcessorMap.put(TblItem.class, new ItemActionPostProcessor());
			actionPostProcessorMap.put(TblPurchase.class, new PurchaseActionPostProcessor());
			actionPostProcessorMap.put(TblSetting.class, new SettingActionPostProcessor());
			actionPostProcessorMap.put(TblSale.class, new SaleActionPostProcessor());
			actionPostProcessorMap.put(TblTransfer.class, new TransferActionPostProcessor());
			actionPostProcessorMap.put(TblStaffAttendance.class, new StaffAttendanceActionPostProcessor());
			actionPostProcessorMap.put(TblStaffLeave.class, new StaffLeaveActionPostProcessor());
			actionPostProcessorMap.put(TblStaff.class, new StaffActionPostProcessor());
			actionPostProcessorMap.put(TblSettlement.class, new SettlementActionPostProcessor());
			actionPostProcessorMap.put(TblPayment.class, new PaymentActionPostProcessor());
			actionPostProcessorMap.put(TblPurchaseOrder.class, new PurchaseOrderActionPostProcessor());
			actionPostProcessorMap.put(TblNotification.class, new NotificationActionPostProcessor());
			actionPostProcessorMap.put(TblCollection.class, new CollectionActionPostProcessor());
			actionPostProcessorMap.put(TblStockCountItem.class, new StockCountItemActionPostProcessor());
			actionPostProcessorMap.put(TblStaffGroup.class, new StaffGroupActionPostProcessor());
			actionPostProcessorMap.put(TblCustomer.class, new CustomerActionPostProcessor());
		}

		/**
		 * Tries an exact key first, then scans the keys for a supertype of c. Example: a class
		 * extending TblSale that is not registered itself misses the exact get, but
		 * TblSale.isAssignableFrom(c) is true, so the TblSale handler is returned. HashMap
		 * iteration order is not defined, so if c matches more than one key, which handler wins
		 * depends on the map. Returns null when nothing matches, and callers then skip
		 * type-specific work.
		 */
		public CRUDActionPostProcessor getPostProcessor(Class c) {
			
			CRUDActionPostProcessor ret = actionPostProcessorMap.get(c);
			
			if(ret != null)
				return ret;
			
			for(Class c_ : actionPostProcessorMap.keySet()) {
				
				if(c_.isAssignableFrom(c)) {
					return actionPostProcessorMap.get(c_); 
				}
			}
			
			return null;
		}
		
		/**
		 * Builds the mapping on the first call and returns that same instance on every later call.
		 */
		public static ActionPostProcessorMapping getInstance() {
			
			if(instance == null) {
				instance = new ActionPostProcessorMapping();
			}
			
			return instance;
		}
	}


	/**
	 * With an empty entity list nothing runs, not even the common processor. If the common
	 * processor throws GazelleException, the type-specific handler is never reached and exitMethod
	 * is not logged.
	 */
	public static void postProcessCreateAction(Create create, GazelleContext gazelleContext, Session session, String transactionTag, CreateResponse response, boolean main) throws GazelleException {

		String methodName = "postProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, response, main);

		ArrayList entities = create.getEntities();
		
		if(!entities.isEmpty()) {
			
			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postProcessorCreateAction : " + commonActionPostProcessor.getClass().getSimpleName());
			// The common step must come first so that the type-specific handler sees its effects.
			commonActionPostProcessor.postProcessCreateAction(create, gazelleContext, session, transactionTag, response, main);
			

			// Only the first entity picks the handler, so a list of mixed entity types is handled
			// entirely by the first element's handler. An element that is not Serializable throws
			// ClassCastException here, after the common step has already run.
			Serializable entity = (Serializable)entities.get(0);
			Class c = entity.getClass();			
			CRUDActionPostProcessor postProcessor = actionPostProcessorMapping.getPostProcessor(c);
			
			if(postProcessor != null) {

				logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postProcessorCreateAction : " + postProcessor.getClass().getSimpleName());
				postProcessor.postProcessCreateAction(create, gazelleContext, session, transactionTag, response, main);
			}
		}
		
		logger.exitMethod(methodName);
	}
	
	/**
	 * Unlike the other three actions, read has no entity list to check. The common processor
	 * always runs, and the handler class is derived from the query instead of from an entity.
	 */
	public static void postProcessReadAction(Read read, GazelleContext gazelleContext, Session session, String transactionTag, ReadResponse response, boolean main) throws GazelleException {

		String methodName = "postProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, response, main);

		logger.debug(methodName, "(" + gazelleContext.getUserName() + transactionTag + ") " + 
				"postProcessorReadAction : " + commonActionPostProcessor.getClass().getSimpleName());
		commonActionPostProcessor.postProcessReadAction(read, gazelleContext, session, transactionTag, response, main);
		
		// A null result means the query maps to no entity class, and only the common processor has
		// run.
		Class c = CRUDHelper.QueryToClassMapping.getInstance().getClassFromQuery(read.getQuery());
		
		if(c != null) {
			CRUDActionPostProcessor postProcessor = actionPostProcessorMapping.getPostProcessor(c);
	
			if(postProcessor != null) {
	
				logger.debug(methodName, "(" + gazelleContext.getUserName() + transactionTag + ") " + 
						"postProcessorReadAction : " + postProcessor.getClass().getSimpleName());
				postProcessor.postProcessReadAction(read, gazelleContext, session, transactionTag, response, main);
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Same flow as create. An empty entity list skips both processors, the common processor runs
	 * first, and the first entity's class selects the handler.
	 */
	public static void postProcessUpdateAction(Update update, GazelleContext gazelleContext, Session session, String transactionTag, UpdateResponse response, boolean main) throws GazelleException {

		String methodName = "postProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, response, main);

		ArrayList entities = update.getEntities();
		
		if(!entities.isEmpty()) {
			
			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postProcessorUpdateAction : " + commonActionPostProcessor.getClass().getSimpleName());
			commonActionPostProcessor.postProcessUpdateAction(update, gazelleContext, session, transactionTag, response, main);
			

			// Mixed-type updates are dispatched on the first element's class only.
			Serializable entity = (Serializable)entities.get(0);
			Class c = entity.getClass();			
			CRUDActionPostProcessor postProcessor = actionPostProcessorMapping.getPostProcessor(c);
			
			if(postProcessor != null) {

				logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postProcessorUpdateAction : " + postProcessor.getClass().getSimpleName());
				postProcessor.postProcessUpdateAction(update, gazelleContext, session, transactionTag, response, main);
			}
		}
		
		logger.exitMethod(methodName);
	}

	/**
	 * Same flow as create and update. Nothing runs for an empty list, and the common step precedes
	 * the type-specific one.
	 */
	public static void postProcessDeleteAction(Delete delete, GazelleContext gazelleContext, Session session, String transactionTag, DeleteResponse response, boolean main) throws GazelleException {

		String methodName = "postProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, response, main);

		ArrayList entities = delete.getEntities();
		
		if(!entities.isEmpty()) {
			
			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postProcessorDeleteAction : " + commonActionPostProcessor.getClass().getSimpleName());
			commonActionPostProcessor.postProcessDeleteAction(delete, gazelleContext, session, transactionTag, response, main);
			

			// The first entity's class decides the handler for the whole delete.
			Serializable entity = (Serializable)entities.get(0);
			Class c = entity.getClass();			
			CRUDActionPostProcessor postProcessor = actionPostProcessorMapping.getPostProcessor(c);
			
			if(postProcessor != null) {

				logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postProcessorDeleteAction : " + postProcessor.getClass().getSimpleName());
				postProcessor.postProcessDeleteAction(delete, gazelleContext, session, transactionTag, response, main);
			}
		}
		
		logger.exitMethod(methodName);
	}
}
