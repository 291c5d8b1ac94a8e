/*
 * Runs follow-up work after create, update and delete transactions by handing each action to a
 * handler chosen from the class of its first entity. A nested singleton mapping keeps one handler
 * per entity class (twelve entries) and resolves a class by exact match, then by superclass or
 * interface match. Unlike the post-processor dispatcher, it takes no Hibernate session, has no
 * common handler that runs for every action, and has no read path. Entity classes with no matching
 * handler pass through with only entry and exit logging.
 */
package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.posttransaction.action.AccessControlActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.BranchActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.CountryActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.PaymentMethodActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.PurchaseActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.SettingActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.SettlementActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.TaxCodeActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.TemplateActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.TerminalActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.TransferActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.TriggerActionPostTransaction;
import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionPostTransactionDispatcher {

	/**
	 * Set when this class is initialised, so every handler instance exists before the first
	 * dispatch.
	 */
	static ActionPostTransactionMapping actionPostTransactionMapping = ActionPostTransactionMapping.getInstance();
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ActionPostTransactionDispatcher.class);
	
	/**
	 * Registry of post-transaction handlers, built once in the private constructor and reused for
	 * every action.
	 */
	public static class ActionPostTransactionMapping {

		/**
		 * Raw Class keys; the entity classes registered here differ from those in the
		 * post-processor mapping, so an entity can have one kind of handler without the other.
		 */
		private HashMap<Class, CRUDActionPostTransaction> actionPostTransactionMap = new HashMap<Class, CRUDActionPostTransaction>();
		
		private static ActionPostTransactionMapping instance = null;
		
		private ActionPostTransactionMapping() {
			actionPostTransactionMap.put(TblPurchase.class, new PurchaseActionPostTransaction());
			actionPostTransactionMap.put(TblTransfer.class, new TransferActionPostTransaction());
			actionPostTransactionMap.put(TblSetting.class, new SettingActionPostTransaction());
			actionPostTransactionMap.put(TblCountry.class, new CountryActionPostTransaction());
			actionPostTransactionMap.put(TblBranch.class, new BranchActionPostTransaction());
			actionPostTransactionMap.put(TblTerminal.class, new TerminalActionPostTransaction());
			actionPostTransactionMap.put(TblAccessControl.class, new AccessControlActionPostTransaction());
			actionPostTransactionMap.put(TblTrigger.class, new TriggerActionPostTransaction());
			actionPostTransactionMap.put(TblSettlement.class, new SettlementActionPostTransaction());
			actionPostTransactionMap.put(TblPaymentMethod.class, new PaymentMethodActionPostTransaction());
			actionPostTransactionMap.put(TblTemplate.class, new TemplateActionPostTransaction());
			actionPostTransactionMap.put(TblTaxCode.class, new TaxCodeActionPostTransaction());
		}

		/**
		 * Exact lookup first, then the first key found that is a supertype of c. Example: a
		 * TblBranch subclass misses the exact get and then matches TblBranch. Because HashMap
		 * iteration order is undefined, a class matching several keys gets whichever key the scan
		 * reaches first. Returns null when nothing matches.
		 */
		public CRUDActionPostTransaction getPostTransaction(Class c) {
			
			CRUDActionPostTransaction ret = actionPostTransactionMap.get(c);
			
			if(ret != null)
				return ret;
			
			for(Class c_ : actionPostTransactionMap.keySet()) {
				
				if(c_.isAssignableFrom(c)) {
					return actionPostTransactionMap.get(c_); 
				}
			}
			
			return null;
		}
		
		/**
		 * The first call constructs the mapping; every later call returns that same object.
		 */
		public static ActionPostTransactionMapping getInstance() {
			
			if(instance == null) {
				instance = new ActionPostTransactionMapping();
			}
			
			return instance;
		}
	}


	/**
	 * An empty entity list means no handler runs. Handler exceptions propagate and skip
	 * exitMethod.
	 */
	public static void postTransactionCreateAction(Create create, GazelleContext gazelleContext, String transactionTag, CreateResponse response, boolean main) throws GazelleException {

		String methodName = "postTransactionCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, transactionTag, response, main);

		ArrayList entities = create.getEntities();
		
		if(!entities.isEmpty()) {
			
			// Only the first entity's class is consulted, so a mixed list is routed entirely by
			// its first element; a non-Serializable element throws ClassCastException here.
			Serializable entity = (Serializable)entities.get(0);
			Class c = entity.getClass();			

			// Null here means neither this class nor any of its supertypes is registered, so the
			// action is only logged.
			CRUDActionPostTransaction postTransaction = actionPostTransactionMapping.getPostTransaction(c);

			if(postTransaction != null) {

				logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postTransactionCreateAction : " + postTransaction.getClass().getSimpleName());
				postTransaction.postTransactionCreateAction(create, gazelleContext, transactionTag, response, main);
			}
		}
		
		logger.exitMethod(methodName);
	}
	
	/**
	 * Same routing as create: nothing runs for an empty list, and the first entity's class picks
	 * the handler.
	 */
	public static void postTransactionUpdateAction(Update update, GazelleContext gazelleContext, String transactionTag, UpdateResponse response, boolean main) throws GazelleException {

		String methodName = "postTransactionUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, transactionTag, response, main);

		ArrayList entities = update.getEntities();
		
		if(!entities.isEmpty()) {
			
			Serializable entity = (Serializable)entities.get(0);
			Class c = entity.getClass();			

			CRUDActionPostTransaction postTransaction = actionPostTransactionMapping.getPostTransaction(c);

			if(postTransaction != null) {

				logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postTransactionUpdateAction : " + postTransaction.getClass().getSimpleName());
				postTransaction.postTransactionUpdateAction(update, gazelleContext, transactionTag, response, main);
			}
		}
		
		logger.exitMethod(methodName);
	}


	/**
	 * Same routing as create and update. The handler for the first entity's class, if any,
	 * receives the whole delete action and its response.
	 */
	public static void postTransactionDeleteAction(Delete delete, GazelleContext gazelleContext, String transactionTag, DeleteResponse response, boolean main) throws GazelleException {

		String methodName = "postTransactionDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, transactionTag, response, main);

		ArrayList entities = delete.getEntities();
		
		if(!entities.isEmpty()) {
			
			Serializable entity = (Serializable)entities.get(0);
			Class c = entity.getClass();			

			CRUDActionPostTransaction postTransaction = actionPostTransactionMapping.getPostTransaction(c);

			if(postTransaction != null) {

				logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + 
							"postTransactionDeleteAction : " + postTransaction.getClass().getSimpleName());
				postTransaction.postTransactionDeleteAction(delete, gazelleContext, transactionTag, response, main);
			}
		}
		
		logger.exitMethod(methodName);
	}
}
