/*
 * Guards the creation, update and deletion of items, and refuses every operation unless the
 * context is HQ. Each method throws a ValidationException with a localised message at the first
 * broken rule, so later checks run only when every earlier one passes. Create and update both
 * forbid an item that is both a service and a supplier service. They also require a supplier
 * service to have zero base cost, zero base selling price, zero markup and web display off. Both
 * cap the active items without variations at the tenant's entitled item count, using a count query
 * on the given session, and delete refuses an item that still has members.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

/**
 * Validations for {@link TblItem}
 * 
 */
public class ItemValidator implements CRUDValidator<TblItem> {
	/**
	 * Logger
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ItemValidator.class);

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateCreate(java.lang.Object,
	 *      com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session,
	 *      java.lang.String)
	 */
	public void validateCreate(TblItem entity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																			 throws GazelleException {
		// The same name goes to enterMethod and exitMethod so the trace entries pair up;
		// exitMethod is reached only when no check throws.
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The HQ check comes first, so a non-HQ caller gets this message even if the item would
		// also break a later rule.
		if (!gazelleContext.isHQ()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"functionOnlyAccessibleThroughHq"));
		}

		// The two flags exclude each other; update repeats this check on the new state, so the
		// rule holds on both write paths.
		if (entity.isService() && entity.isSupplierService()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"notAllowedToSetItemAs"));
		}

		// Each price is compared with BigDecimal.ZERO through NumberUtil.bigDecimalEquals in turn,
		// and the first nonzero one decides which message is thrown.
		if (entity.isSupplierService()) {
			if (!NumberUtil.bigDecimalEquals(BigDecimal.ZERO,
											 entity.getBaseCostPrice())) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveZeroBaseCost"));
			}
			if (!NumberUtil.bigDecimalEquals(BigDecimal.ZERO,
											 entity.getBaseSellingPrice())) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveZeroBaseSelling"));
			}
			// The markup is a primitive compared with 0.
			if (entity.getSellingMarkupPercent() != 0) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveZeroSellingMarkup"));
			}
			// A supplier service with showWww set to true is refused.
			if (entity.isShowWww()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveWwwFieldSet"));
			}
		}

		// Integer.MAX_VALUE is the entitled count that is treated as unlimited; any other value is
		// an upper bound on active items without variations.
		int entitledCount = EntitlementManager.getInstance(gazelleContext.getTenant())
											  .getGazelleEntitlement()
											  .getEntitledItemCount();

		// Inactive items and unlimited entitlements skip the query. The HQL count(*) comes back as
		// a Long from the first row of iterate(), and it covers every active item without
		// variations visible through the session.
		if (entity.isActive() && (entitledCount != Integer.MAX_VALUE)) {
			int currentCount =
							   ((Long) session.createQuery("select count(*) from TblItem where active = true and hasVariations = false")
																																	   .iterate()
																																	   .next())
																																	   .intValue();
			// The new item is not saved yet, so one is added for it. With an entitlement of 50, a
			// count of 50 gives 51 > 50 and is refused, while a count of 49 gives 50 and passes.
			if (currentCount + 1 > entitledCount) {
				// The message is the localised prefix, the entitled count, the localised word for
				// items, a <br /> break, and then the partner message built from the visit-website
				// text.
				throw new ValidationException(GazelleMessages.getInstance()
																		   .getCRUDValidatorMessage(gazelleContext,
																									"entitlementAllowsToHave")
						+ entitledCount
						+ " "
						+
						GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																			  "items")
						+ "<br />"
						+
						StringUtil.getPartnerMessage(GazelleMessages.getInstance()
																							 .getCRUDValidatorMessage(gazelleContext,
																														  "pleaseVisitWebsite"),
																 gazelleContext));
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateUpdate(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateUpdate(TblItem entity,
							   TblItem currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Updates are limited to HQ as well, before any field is looked at.
		if (!gazelleContext.isHQ()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"functionOnlyAccessibleThroughHq"));
		}

		if (entity.isService() && entity.isSupplierService()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"notAllowedToSetItemAs"));
		}

		if (entity.isSupplierService()) {
			if (!NumberUtil.bigDecimalEquals(BigDecimal.ZERO,
											 entity.getBaseCostPrice())) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveZeroBaseCost"));
			}
			if (!NumberUtil.bigDecimalEquals(BigDecimal.ZERO,
											 entity.getBaseSellingPrice())) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveZeroBaseSelling"));
			}
			if (entity.getSellingMarkupPercent() != 0) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveZeroSellingMarkup"));
			}
			if (entity.isShowWww()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"supplierserviceMustHaveWwwFieldSet"));
			}
		}

		// The service flag and the supplier-service flag are fixed once the item exists, so any
		// difference from the stored currentEntity is refused in either direction.
		if (entity.isService() != currentEntity.isService()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"notAllowedToUpdateServiceField"));
		}

		if (entity.isSupplierService() != currentEntity.isSupplierService()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"notAllowedToUpdateSupplierserviceField"));
		}

		int entitledCount = EntitlementManager.getInstance(gazelleContext.getTenant())
											  .getGazelleEntitlement()
											  .getEntitledItemCount();

		// Unlike create, the count runs even when the new state is inactive; the limit itself is
		// enforced only below, when the new state is active.
		if (entitledCount != Integer.MAX_VALUE) {
			int currentCount =
							   ((Long) session.createQuery("select count(*) from TblItem where active = true and hasVariations = false")
																																	   .iterate()
																																	   .next())
																																	   .intValue();
			// The query reflects the stored state, so an item switched from inactive to active is
			// not yet counted and is added here. With an entitlement of 10 and a count of 10,
			// reactivating gives 11 and fails, while editing an item that is already active keeps
			// 10 and passes.
			if (!currentEntity.isActive() && entity.isActive()) {
				currentCount++;
			}

			// The comparison uses > rather than >=, so reaching exactly the entitled count is
			// allowed.
			if (entity.isActive() && currentCount > entitledCount) {
				throw new ValidationException(GazelleMessages.getInstance()
																		   .getCRUDValidatorMessage(gazelleContext,
																									"entitlementAllowsToHave")
						+ entitledCount
						+ " "
						+
						GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																			  "items")
						+ "<br />"
						+
						StringUtil.getPartnerMessage(GazelleMessages.getInstance()
																							 .getCRUDValidatorMessage(gazelleContext,
																														  "pleaseVisitWebsite"),
																 gazelleContext));
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateDelete(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateDelete(TblItem entity,
							   TblItem currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Deletion is also limited to HQ.
		if (!gazelleContext.isHQ()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"functionOnlyAccessibleThroughHq"));
		}

		// Result unused: existing stocks do not block deletion
		currentEntity.getTblStocks().isEmpty();

		// Deletion is refused while the stored item still has entries in getTblItems, which the
		// message calls variation members; these must be removed first.
		if (!currentEntity.getTblItems().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"haveToDeleteAllVariationMembers"));
		}


		logger.exitMethod(methodName);
	}

}
