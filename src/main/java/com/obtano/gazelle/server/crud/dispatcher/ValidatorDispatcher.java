/*
 * Runs the create, update and delete checks for persisted entities: an optional access request to
 * the tenant's AccessManager, then an optional entity-specific CRUDValidator. The three static
 * entry points share one ValidatorMapping, which picks the validator from the object's runtime
 * class. Create checks only the incoming object. Update and delete first evict the incoming entity
 * from the Hibernate session and load the stored row, so the access check and the validator also
 * see the old state. A validator that throws GazelleException aborts the operation by propagating
 * to the caller.
 */
package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.validator.AccessControlValidator;
import com.obtano.gazelle.server.crud.validator.BranchValidator;
import com.obtano.gazelle.server.crud.validator.BrandSupplierValidator;
import com.obtano.gazelle.server.crud.validator.BrandValidator;
import com.obtano.gazelle.server.crud.validator.ClassValidator;
import com.obtano.gazelle.server.crud.validator.CollectionPaymentValidator;
import com.obtano.gazelle.server.crud.validator.CollectionValidator;
import com.obtano.gazelle.server.crud.validator.CountryValidator;
import com.obtano.gazelle.server.crud.validator.CustomerGroupValidator;
import com.obtano.gazelle.server.crud.validator.CustomerValidator;
import com.obtano.gazelle.server.crud.validator.DiscountValidator;
import com.obtano.gazelle.server.crud.validator.GiftCardValidator;
import com.obtano.gazelle.server.crud.validator.ItemValidator;
import com.obtano.gazelle.server.crud.validator.OrderValidator;
import com.obtano.gazelle.server.crud.validator.PaymentMethodValidator;
import com.obtano.gazelle.server.crud.validator.PaymentValidator;
import com.obtano.gazelle.server.crud.validator.PromotionValidator;
import com.obtano.gazelle.server.crud.validator.PurchaseItemValidator;
import com.obtano.gazelle.server.crud.validator.PurchaseOrderValidator;
import com.obtano.gazelle.server.crud.validator.PurchaseValidator;
import com.obtano.gazelle.server.crud.validator.SaleExceptionValidator;
import com.obtano.gazelle.server.crud.validator.SaleItemValidator;
import com.obtano.gazelle.server.crud.validator.SalePaymentValidator;
import com.obtano.gazelle.server.crud.validator.SaleValidator;
import com.obtano.gazelle.server.crud.validator.SettingValidator;
import com.obtano.gazelle.server.crud.validator.SettlementActualCollectionValidator;
import com.obtano.gazelle.server.crud.validator.StaffAttendanceValidator;
import com.obtano.gazelle.server.crud.validator.StaffGroupValidator;
import com.obtano.gazelle.server.crud.validator.StaffLeaveValidator;
import com.obtano.gazelle.server.crud.validator.StaffValidator;
import com.obtano.gazelle.server.crud.validator.StockCountItemValidator;
import com.obtano.gazelle.server.crud.validator.StockCountValidator;
import com.obtano.gazelle.server.crud.validator.StockValidator;
import com.obtano.gazelle.server.crud.validator.SupplierValidator;
import com.obtano.gazelle.server.crud.validator.TemplateValidator;
import com.obtano.gazelle.server.crud.validator.TerminalValidator;
import com.obtano.gazelle.server.crud.validator.TransferItemValidator;
import com.obtano.gazelle.server.crud.validator.TransferValidator;
import com.obtano.gazelle.server.crud.validator.TriggerValidator;
import com.obtano.gazelle.server.crud.validator.VoidValidator;
import com.obtano.gazelle.server.crud.validator.VoucherValidator;
import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblPromotion;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblStaffLeave;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.hibernate.Session;

/**
 * Class and CRUDValidator are used without type arguments throughout, which is why rawtypes
 * warnings are suppressed.
 */
@SuppressWarnings("rawtypes")
public class ValidatorDispatcher {
	/**
	 * Initialised when the class loads, so the mapping exists before any dispatch method runs, and
	 * every call shares this one instance.
	 */
	static ValidatorMapping					validatorMapping	= ValidatorMapping.getInstance();
	static GazelleLogger					logger				= GazelleLoggerFactory.getLogger(ValidatorDispatcher.class);

	/**
	 * Holds one validator object per entity class, and every caller reuses that object, so any
	 * state a validator keeps is shared across all validations.
	 */
	public static class ValidatorMapping {
		/**
		 * Keys are entity classes; getValidator tries an exact key first and only then scans for a
		 * registered supertype.
		 */
		private HashMap<Class, CRUDValidator>	validatorMap	= new HashMap<Class, CRUDValidator>();
		/**
		 * Filled on the first getInstance call and returned unchanged after that.
		 */
		private static ValidatorMapping			instance		= null;

		/**
		 * A new entity type needs a line here; otherwise getValidator returns null for it (unless
		 * a registered supertype matches), and the dispatch methods skip validation without any
		 * error.
		 */
		private ValidatorMapping() {
			this.validatorMap.put(TblPurchase.class, new PurchaseValidator());
			this.validatorMap.put(TblPurchaseItem.class, new PurchaseItemValidator());
			this.validatorMap.put(TblSale.class, new SaleValidator());
			this.validatorMap.put(TblStock.class, new StockValidator());
			this.validatorMap.put(TblCollection.class, new CollectionValidator());
			this.validatorMap.put(TblItem.class, new ItemValidator());
			this.validatorMap.put(TblSaleItem.class, new SaleItemValidator());
			this.validatorMap.put(TblSalePayment.class, new SalePaymentValidator());
			this.validatorMap.put(TblCollectionPayment.class, new CollectionPaymentValidator());
			this.validatorMap.put(TblOrder.class, new OrderValidator());
			this.validatorMap.put(TblTransfer.class, new TransferValidator());
			this.validatorMap.put(TblTransferItem.class, new TransferItemValidator());
			this.validatorMap.put(TblClass.class, new ClassValidator());
			this.validatorMap.put(TblBrand.class, new BrandValidator());
			this.validatorMap.put(TblBrandTblSupplier.class, new BrandSupplierValidator());
			this.validatorMap.put(TblSupplier.class, new SupplierValidator());
			this.validatorMap.put(TblBranch.class, new BranchValidator());
			this.validatorMap.put(TblStaff.class, new StaffValidator());
			this.validatorMap.put(TblStaffGroup.class, new StaffGroupValidator());
			this.validatorMap.put(TblCustomerGroup.class, new CustomerGroupValidator());
			this.validatorMap.put(TblCustomer.class, new CustomerValidator());
			this.validatorMap.put(TblAccessControl.class, new AccessControlValidator());
			this.validatorMap.put(TblDiscount.class, new DiscountValidator());
			this.validatorMap.put(TblSetting.class, new SettingValidator());
			this.validatorMap.put(TblPromotion.class, new PromotionValidator());
			this.validatorMap.put(TblStaffLeave.class, new StaffLeaveValidator());
			this.validatorMap.put(TblStockCount.class, new StockCountValidator());
			this.validatorMap.put(TblStockCountItem.class, new StockCountItemValidator());
			this.validatorMap.put(TblPurchaseOrder.class, new PurchaseOrderValidator());
			this.validatorMap.put(TblVoid.class, new VoidValidator());
			this.validatorMap.put(TblSaleException.class, new SaleExceptionValidator());
			this.validatorMap.put(TblPayment.class, new PaymentValidator());
			this.validatorMap.put(TblPaymentMethod.class, new PaymentMethodValidator());
			this.validatorMap.put(TblSettlementActualCollection.class, new SettlementActualCollectionValidator());
			this.validatorMap.put(TblTemplate.class, new TemplateValidator());
			this.validatorMap.put(TblTerminal.class, new TerminalValidator());
			this.validatorMap.put(TblGiftCard.class, new GiftCardValidator());
			this.validatorMap.put(TblTrigger.class, new TriggerValidator());
			this.validatorMap.put(TblStaffAttendance.class, new StaffAttendanceValidator());
			this.validatorMap.put(TblVoucher.class, new VoucherValidator());
			this.validatorMap.put(TblCountry.class, new CountryValidator());

		}

		/**
		 * Returns the validator for entityClass, falling back to one registered for a superclass
		 * or interface of it. For example, a subclass of TblSale that is not a key itself misses
		 * the direct get, then matches TblSale in the scan and receives the SaleValidator.
		 */
		public CRUDValidator getValidator(Class entityClass) {
			CRUDValidator crudValidator = this.validatorMap.get(entityClass);
			if (crudValidator != null)
				return crudValidator;

			// fall back to a validator registered for a supertype
			Iterator<Class> iter = this.validatorMap.keySet().iterator();
			// HashMap iteration order is unspecified, so if two registered keys were both
			// supertypes of entityClass, which one wins is not fixed. Only the first match is
			// returned.
			while (iter.hasNext()) {
				Class cls = iter.next();
				if (cls.isAssignableFrom(entityClass))
					return this.validatorMap.get(cls);
			}

			// Null means no validator applies; every caller treats that as nothing to validate.
			return null;
		}

		/**
		 * Creates the mapping on the first call and hands back the same instance on every later
		 * call.
		 */
		public static ValidatorMapping getInstance() {
			if (ValidatorMapping.instance == null)
				ValidatorMapping.instance = new ValidatorMapping();

			return ValidatorMapping.instance;
		}

	}

	/**
	 * Access is requested only when accessCheck is set and object is non-null. When validate is
	 * true, object must be non-null, because its runtime class selects the validator.
	 */
	public static void validateCreate(Object object, GazelleContext context, Session session, String transactionTag, boolean validate, boolean accessCheck)
			throws GazelleException {
		final String METHOD_NAME = "validateCreate";
		logger.enterMethod(METHOD_NAME, object, context, session, transactionTag);

		if (accessCheck && object != null) {
			// A create has no stored state yet, so access is requested against the new object
			// itself.
			AccessManager.getInstance(context.getTenant()).requestAccess(context, 2, object, null);
		}

		// With no validator registered for the class, this block does nothing and the create
		// passes unchecked.
		if (validate) {
			CRUDValidator crudValidator = validatorMapping.getValidator(object.getClass());
			if (crudValidator != null) {
				logger.debug(METHOD_NAME, "(" + context.getUserName() + "-" + transactionTag + ") " + "validateCreate : "
						+ crudValidator.getClass().getSimpleName());
				// A GazelleException thrown here propagates to the caller, so exitMethod is not
				// logged for a rejected create.
				crudValidator.validateCreate((Serializable) object, context, session, transactionTag);
			}
		}

		logger.exitMethod(METHOD_NAME);
	}

	/**
	 * object must be a GazelleEntity that carries the id of an existing row, because that id is
	 * used to load the stored version.
	 */
	public static void validateUpdate(Object object, GazelleContext context, Session session, String transactionTag, boolean validate, boolean accessCheck)
			throws GazelleException {
		final String METHOD_NAME = "validateUpdate";
		logger.enterMethod(METHOD_NAME, object, context, session, transactionTag);

		GazelleEntity gazelle = (GazelleEntity) object;
		// Eviction removes the incoming instance from the session's first-level cache. Without it,
		// load with the same id would return that same modified instance, and the old and new
		// state could not be told apart. The incoming object is left detached afterwards.
		session.evict(gazelle);
		// session.load may return a proxy whose row is read only when it is first accessed, for
		// example by the access check or the validator.
		Object oldObject = session.load(gazelle.getEntityClass(), gazelle.getId());

		// Permission is judged on the stored record, not on the caller's changed copy, so changing
		// fields in the request cannot alter the access decision.
		if (accessCheck)
			AccessManager.getInstance(context.getTenant()).requestAccess(context, 4, oldObject, null);

		if (validate) {
			// The lookup uses the incoming object's class, so the same validator is chosen as for
			// a create of that type.
			CRUDValidator crudValidator = validatorMapping.getValidator(object.getClass());

			if (crudValidator != null) {
				logger.debug(METHOD_NAME, "(" + context.getUserName() + "-" + transactionTag + ") " + "validateUpdate : "
						+ crudValidator.getClass().getSimpleName());
				// Passing both versions lets the validator compare the requested changes against
				// what is stored.
				crudValidator.validateUpdate((Serializable) object, (Serializable) oldObject, context, session, transactionTag);
			}
		}

		logger.exitMethod(METHOD_NAME);
	}

	/**
	 * Follows the same steps as validateUpdate, but the access request and the validator call are
	 * the delete variants.
	 */
	public static void validateDelete(Object object, GazelleContext context, Session session, String transactionTag, boolean validate, boolean accessCheck)
			throws GazelleException {
		final String METHOD_NAME = "validateDelete";
		logger.enterMethod(METHOD_NAME, object, context, session, transactionTag);

		// The cast requires a GazelleEntity; any other object type fails here with
		// ClassCastException before any check runs.
		GazelleEntity gazelle = (GazelleEntity) object;

		session.evict(gazelle);
		// The loaded old state feeds both the access request and the validator, so both judge the
		// row as it exists in the database rather than the caller's copy.
		Object oldObject = session.load(gazelle.getEntityClass(), gazelle.getId());
		if (accessCheck)
			AccessManager.getInstance(context.getTenant()).requestAccess(context, 5, oldObject, null);

		if (validate) {
			CRUDValidator crudValidator = validatorMapping.getValidator(object.getClass());
			if (crudValidator != null) {
				logger.debug(METHOD_NAME,
						"(" + context.getUserName() + "-" + transactionTag + ") " + "validateDelete : " + crudValidator.getClass().getSimpleName());
				// The validator receives the caller's object together with the stored one and can
				// reject the delete by throwing GazelleException.
				crudValidator.validateDelete((Serializable) object, (Serializable) oldObject, context, session, transactionTag);
			}

		}

		// Reached only when neither the access check nor the validator threw.
		logger.exitMethod(METHOD_NAME);
	}

}
