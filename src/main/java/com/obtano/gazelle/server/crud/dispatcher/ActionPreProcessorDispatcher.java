package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.preprocessor.action.BranchActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.BrandActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.CollectionActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.CommonActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.OrderActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.PaymentActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.PaymentMethodActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.PurchaseActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.SaleActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.SaleExceptionActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.SettlementActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.StaffActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.StaffGroupActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.StockCountActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.SupplierActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.TerminalActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.TransferActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.VoidActionPreProcessor;
import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.hibernate.Session;

/**
 * Dispatcher class for {@link CRUDActionPreProcessor CRUDActionPreProcessor}.
 * <p>
 * The Dispatcher will dispatch or invoke the respective
 * {@link CRUDActionPreProcessor CRUDActionPreProcessor} based on the
 * {@link CRUDAction CRUDAction} and the {@link Class Class} of the underlying
 * entities
 * </p>
 * 
 * @see CRUDActionPreProcessor CRUDActionPreProcessor
 * 
 */
public class ActionPreProcessorDispatcher {

	/**
	 * Stores the singleton instance of {@link ActionPreProcessorMapping
	 * ActionPreProcessorMapping}
	 */
	static ActionPreProcessorMapping actionPreProcessorMapping = ActionPreProcessorMapping
			.getInstance();
	/**
	 * Stores the singleton instance of
	 * {@link CommonActionPreProcessor CommonActionPreProcessor}
	 */
	final static CommonActionPreProcessor commonActionPreProcessor = new CommonActionPreProcessor();
	/**
	 * {@link GazelleLogger GazelleLogger} instance that will be used for this
	 * class for logging purposes
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(ActionPreProcessorDispatcher.class);

	/**
	 * Internal class for mapping {@link CRUDActionPreProcessor
	 * CRUDActionPreProcessor} to a specific {@link Class Class} of
	 * {@link Serializable Serializable}
	 * <p>
	 * This is mainly used for dispatching {@link CRUDActionPreProcessor
	 * CRUDActionPreProcessor} that are specific to a {@link Class Class} of
	 * {@link Serializable Serializable}
	 * </p>
	 * 
	 * @see ActionPreProcessorDispatcher ActionPreProcessorDispatcher
	 * @see CRUDActionPreProcessor CRUDActionPreProcessor
	 */
	public static class ActionPreProcessorMapping {
		/**
		 * Keys are entity classes. Each value is one shared instance reused for every action of
		 * that class, so any state kept in a preprocessor's fields carries over between actions.
		 */
		private HashMap<Class, CRUDActionPreProcessor> actionPreProcessorMap = new HashMap<Class, CRUDActionPreProcessor>();
		private static ActionPreProcessorMapping instance = null;

		/**
		 * Singleton constructor
		 */
		private ActionPreProcessorMapping() {
			// Each entity class is registered once. A second put for the same class would replace
			// the earlier preprocessor. Classes not listed here get only the common preprocessor.
			actionPreProcessorMap.put(TblCollection.class,
					new CollectionActionPreProcessor());
			actionPreProcessorMap.put(TblSale.class,
					new SaleActionPreProcessor());
			actionPreProcessorMap.put(TblPurchase.class,
					new PurchaseActionPreProcessor());
			actionPreProcessorMap.put(TblPayment.class,
					new PaymentActionPreProcessor());
			actionPreProcessorMap.put(TblPaymentMethod.class,
					new PaymentMethodActionPreProcessor());
			actionPreProcessorMap.put(TblTransfer.class,
					new TransferActionPreProcessor());
			actionPreProcessorMap.put(TblBrand.class,
					new BrandActionPreProcessor());
			actionPreProcessorMap.put(TblSaleException.class,
					new SaleExceptionActionPreProcessor());
			actionPreProcessorMap.put(TblOrder.class,
					new OrderActionPreProcessor());
			actionPreProcessorMap.put(TblVoid.class,
					new VoidActionPreProcessor());
			actionPreProcessorMap.put(TblSettlement.class,
					new SettlementActionPreProcessor());
			actionPreProcessorMap.put(TblStockCount.class,
					new StockCountActionPreProcessor());
			actionPreProcessorMap.put(TblBranch.class,
					new BranchActionPreProcessor());
			actionPreProcessorMap.put(TblStaff.class,
					new StaffActionPreProcessor());
			actionPreProcessorMap.put(TblStaffGroup.class,
					new StaffGroupActionPreProcessor());
			actionPreProcessorMap.put(TblSupplier.class,
					new SupplierActionPreProcessor());
			actionPreProcessorMap.put(TblTerminal.class,
					new TerminalActionPreProcessor());
		}

		/**
		 * Returns an instance of applicable
		 * {@link CRUDActionPreProcessor CRUDActionPreProcessor}
		 * 
		 * @param clazz
		 *            {@link Class Class} to find {@link CRUDActionPreProcessor
		 *            CRUDActionPreProcessor} for
		 * @return instance of applicable {@link CRUDActionPreProcessor
		 *         CRUDActionPreProcessor}
		 */
		public CRUDActionPreProcessor getPreProcessor(Class clazz) {
			// An exact class match is tried first, so a registered class always gets its own
			// preprocessor even if a supertype is also registered.
			CRUDActionPreProcessor ret = actionPreProcessorMap.get(clazz);
			if (ret != null)
				return ret;

			// This is the fallback for subclasses of a registered class. HashMap iteration order
			// is unspecified, so if two registered classes are both supertypes of clazz, which one
			// is returned is not fixed.
			for (Class registeredClass : actionPreProcessorMap.keySet()) {
				if (registeredClass.isAssignableFrom(clazz))
					return actionPreProcessorMap.get(registeredClass);
			}

			// Null means there is no class-specific preprocessor. Every caller treats this as "run
			// the common preprocessor only".
			return null;
		}

		/**
		 * Returns singleton instance for this class
		 * 
		 * @return singleton instance for this class
		 */
		public static ActionPreProcessorMapping getInstance() {
			// The mapping is built lazily on the first call. The dispatcher's static field makes
			// that call when the dispatcher class is initialised.
			if (instance == null)
				instance = new ActionPreProcessorMapping();

			return instance;
		}
	}

	/**
	 * Preprocess a {@link Create} Action
	 * 
	 * @param create
	 *            applicable {@link Create} instance to be processed
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @return true if the action needs to requery the database, otherwise false
	 * @throws GazelleException
	 */
	public static boolean preProcessCreateAction(Create create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag, mainAction);
		boolean result = false;
		// With an empty list nothing runs, neither common nor specific, and the method returns
		// false.
		final ArrayList<Serializable> entities = create.getEntities();
		if (!entities.isEmpty()) {
			logger.debug(
					methodName,
					"(" + gazelleContext.getUserName() + "-" + transactionTag
							+ ") " + "preProcessorCreateAction : "
							+ commonActionPreProcessor.getClass().getSimpleName());
			// The common preprocessor always runs before the class-specific one for the same
			// action. An exception thrown here skips the specific preprocessor.
			result = commonActionPreProcessor.preProcessCreateAction(create,
					gazelleContext, session, transactionTag, mainAction);
			// Only the first entity's runtime class selects the preprocessor, but the whole action
			// is passed to it. A list mixing entity classes gets only the first class's handling.
			final Serializable entity = entities.get(0);
			final Class c = entity.getClass();
			final CRUDActionPreProcessor preProcessor = actionPreProcessorMapping
					.getPreProcessor(c);
			if (preProcessor != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "preProcessorCreateAction : "
								+ preProcessor.getClass().getSimpleName());
				// The non-short-circuit OR still runs the specific preprocessor when the common
				// one already returned true. The result is true if either asks for a requery:
				// common false plus specific true gives true.
				result |= preProcessor.preProcessCreateAction(create,
						gazelleContext, session, transactionTag, mainAction);
				logger.exitMethod(methodName, result);
				return result;
			}
		}

		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Preprocess a {@link Read} Action
	 * 
	 * @param read
	 *            applicable {@link Read} instance to be processed
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @return true if the action needs to requery the database, otherwise false
	 * @throws GazelleException
	 */
	public static boolean preProcessReadAction(Read read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session,
				transactionTag, mainAction);
		boolean result = false;
		logger.debug(
				methodName,
				"(" + gazelleContext.getUserName() + transactionTag
						+ ") " + "preProcessorReadAction : "
						+ commonActionPreProcessor.getClass().getSimpleName());
		// Read carries a query rather than an entity list, so the common preprocessor runs even
		// when nothing else applies.
		result = commonActionPreProcessor.preProcessReadAction(read,
				gazelleContext, session, transactionTag, mainAction);

		// The entity class is inferred from the query. It is null when the query maps to no class,
		// and then only the common result is returned.
		final Class clazz = CRUDHelper.QueryToClassMapping.getInstance()
				.getClassFromQuery(read.getQuery());
		if (clazz != null) {
			final CRUDActionPreProcessor preProcessor = actionPreProcessorMapping
					.getPreProcessor(clazz);
			if (preProcessor != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "preProcessorReadAction : "
								+ preProcessor.getClass().getSimpleName());
				// The same OR rule as for create applies: a requery is requested if either
				// preprocessor asks for one.
				result |= preProcessor.preProcessReadAction(read,
						gazelleContext, session, transactionTag, mainAction);
				logger.exitMethod(methodName, result);
				return result;
			}
		}

		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Preprocess a {@link Update} Action
	 * 
	 * @param update
	 *            applicable {@link Update} instance to be processed
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @return true if the action needs to requery the database, otherwise false
	 * @throws GazelleException
	 */
	public static boolean preProcessUpdateAction(Update update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag, mainAction);
		boolean result = false;
		final ArrayList<Serializable> entities = update.getEntities();
		// Same empty-list rule as create: nothing runs and false is returned.
		if (!entities.isEmpty()) {
			logger.debug(
					methodName,
					"(" + gazelleContext.getUserName() + "-" + transactionTag
							+ ") " + "preProcessorUpdateAction : "
							+ commonActionPreProcessor.getClass().getSimpleName());
			result = commonActionPreProcessor.preProcessUpdateAction(update,
					gazelleContext, session, transactionTag, mainAction);
			// The first entity's class decides the preprocessor for the whole update.
			final Serializable entity = entities.get(0);
			final Class c = entity.getClass();
			final CRUDActionPreProcessor preProcessor = actionPreProcessorMapping
					.getPreProcessor(c);
			if (preProcessor != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "preProcessorUpdateAction : "
								+ preProcessor.getClass().getSimpleName());
				// The specific preprocessor runs regardless of the common result, and the two
				// results are ORed.
				result |= preProcessor.preProcessUpdateAction(update,
						gazelleContext, session, transactionTag, mainAction);
				logger.exitMethod(methodName, result);
				return result;
			}
		}

		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Preprocesses a {@link Delete} Action
	 * 
	 * @param delete
	 *            applicable {@link Delete} instance
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @return true if the action needs to requery the database, otherwise false
	 * @throws GazelleException
	 */
	public static boolean preProcessDeleteAction(Delete delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag, mainAction);
		boolean result = false;
		final ArrayList<Serializable> entities = delete.getEntities();
		// Same empty-list rule as create: nothing runs and false is returned.
		if (!entities.isEmpty()) {
			logger.debug(
					methodName,
					"(" + gazelleContext.getUserName() + "-" + transactionTag
							+ ") " + "preProcessorDeleteAction : "
							+ commonActionPreProcessor.getClass().getSimpleName());
			result = commonActionPreProcessor.preProcessDeleteAction(delete,
					gazelleContext, session, transactionTag, mainAction);
			// The first entity's class decides the preprocessor for the whole delete.
			final Serializable entity = entities.get(0);
			final Class c = entity.getClass();
			final CRUDActionPreProcessor preProcessor = actionPreProcessorMapping
					.getPreProcessor(c);
			if (preProcessor != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "preProcessorDeleteAction : "
								+ preProcessor.getClass().getSimpleName());
				// The specific preprocessor runs regardless of the common result, and the two
				// results are ORed.
				result |= preProcessor.preProcessDeleteAction(delete,
						gazelleContext, session, transactionTag, mainAction);
				logger.exitMethod(methodName, result);
				return result;
			}
		}

		logger.exitMethod(methodName, result);
		return result;
	}
}
