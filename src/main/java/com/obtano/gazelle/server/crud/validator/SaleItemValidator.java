/*
 * Validates sale item records before they are created, updated or deleted, throwing a
 * ValidationException with a localized message at the first rule that fails. Create and update
 * both run validateCommon first and then look at links to orders; delete checks only the order
 * links of the stored record. validateCommon checks the quantity and allows at most one of a
 * discount or a promotion. It recomputes the expected unit price from the branch selling price,
 * with tax adjustments, and compares it with the stored unit sell; with neither attached it
 * enforces a minimum selling price instead. It ends by checking that the item is active, has no
 * variations and is not a supplier service.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.actionhandler.FunctionHandler;
import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CurrencyUtilServer;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPromotion;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.FunctionConstructor;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Session;

/**
 * Holds no state of its own besides the shared static logger, so one instance can serve any number
 * of validation calls.
 */
public class SaleItemValidator implements CRUDValidator<TblSaleItem> {
	/** the logger instance */
	static GazelleLogger logger = (GazelleLoggerFactory.getLogger(SaleItemValidator.class));
	
	@Override
	public void validateCreate(TblSaleItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// The common checks run before the order check, so a price or quantity error is reported
		// first even when the sale item is also linked to an order.
		validateCommon(entity, gazelleContext, session, transactionTag);
		
		// Any non-null order in the collection rejects the create. The item name is appended to
		// the localized text, so the entity's item must be set at this point.
		if (entity.getTblOrders() != null && !entity.getTblOrders().isEmpty()) {
			for (TblOrder link : entity.getTblOrders()) {
				if (link != null) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "orderForSaleItem") + entity.getTblItem().getName());
				}
			}
		}
		
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblSaleItem entity, TblSaleItem currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		validateCommon(entity, gazelleContext, session, transactionTag);
		
		// The order links are read from currentEntity, the stored state, not from the incoming
		// entity, so a client cannot clear them in the same update to get past this check.
		if (currentEntity.getTblOrders() != null && !currentEntity.getTblOrders().isEmpty()) {
			for (TblOrder link : currentEntity.getTblOrders()) {
				if (link != null) {
					// allow adding or removing a sale exception
					if (!(currentEntity.getTblSaleException() != null && entity.getTblSaleException() == null) &&
							!(currentEntity.getTblSaleException() == null && entity.getTblSaleException() != null)) {
						// This is reached only when the sale exception does not flip between set
						// and unset. For example, stored with an exception and incoming without
						// one passes. Both null, or both set (even to a different exception), is
						// rejected for an order-linked sale item.
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "orderForSaleItem") + currentEntity.getTblItem().getName());
					}
				}
			}
		}
		
		TblSaleItem saleItem = currentEntity;
		
		// The item of a sale item can never change on update, whether or not it is linked to an
		// order; the comparison uses TblItem.equals.
		if (!saleItem.getTblItem().equals(entity.getTblItem())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToUpdateItemOf"));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblSaleItem entity, TblSaleItem currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// Only the stored record decides whether delete is allowed; the incoming entity is used
		// just for logging.
		TblSaleItem saleItem = currentEntity;
		if (saleItem.getTblOrders() != null && !saleItem.getTblOrders().isEmpty()) {
			for (TblOrder link : saleItem.getTblOrders()) {
				if (link != null) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "orderForSaleItem") + currentEntity.getTblItem().getName());
				}
			}
		}
		
		logger.exitMethod(methodName);
	}
	
	/**
	 * do some common validations
	 * 
	 * @param saleItem
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @throws GazelleException 
	 */
	private void validateCommon(TblSaleItem saleItem, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, saleItem, gazelleContext, session, transactionTag);
		
		// Zero is always rejected, whatever the negative-sale setting says.
		if (saleItem.getQuantity() == 0) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "quantityOfSaleItemMustNot"));
		}
		
		// With zero already excluded, this catches negative quantities, which are allowed only
		// when the tenant's settings permit negative sales.
		if (saleItem.getQuantity() < 1 && !SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativeSale()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "quantityOfSaleItemMustBe"));
		}
		
		NumberUtil.bigDecimalCompareTo(saleItem.getUnitSell(), BigDecimal.ZERO);
		
		// The branch is loaded through the session by the sale's branch id, and this loaded
		// instance supplies the base selling price and the price-includes-tax flag used below.
		TblBranch tblBranch = (TblBranch) session.load(TblBranch.class, saleItem.getTblSale().getTblBranch().getBranchId());
		
		// This base price is the starting point for every expected price computed in the discount
		// and promotion checks.
		BigDecimal sellingPrice = ItemUtil.getSellingPrice(saleItem.getTblItem(), tblBranch, gazelleContext);
		
		/*
		 * check discount and promotion
		 */
		TblDiscount discount = saleItem.getTblDiscount();
		TblPromotion promotion = saleItem.getTblPromotion();
		// The sale's date is checked against the validity window of whichever discount or
		// promotion is attached.
		Date saleDate = saleItem.getTblSale().getDateTime();
				
		// only one can be assigned
		if (discount != null && promotion != null) {
			// A sale item may carry a discount or a promotion, but never both.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "disocuntAndPromotionShouldNotBe"));
		}
		
		if (discount != null) {
			// The discount is reloaded by id so that its active flag, dates, class, brand, item,
			// branches and customer group come from the stored record.
			discount = (TblDiscount) session.load(TblDiscount.class, discount.getDiscountId());
			// check whether the discount is active
			if (!discount.isActive()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountInvalid"));
			}
			
			// check dates
			if (DateUtil.compareClientDate(saleDate, discount.getStartDateTime(), gazelleContext) < 0 ||
					DateUtil.compareClientDate(saleDate, discount.getEndDateTime(), gazelleContext) > 0
			) {
				// The window is inclusive: a sale dated exactly at the start or end passes,
				// because only a result below zero against the start or above zero against the end
				// rejects. Inactive and out-of-window discounts give the same message.
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountInvalid"));
			}
			
			// check class
			if (discount.getTblClass() != null) {
				// The walk starts at the item's class and climbs through getTblClass() to the
				// root. For example, an item in class C whose parent is P matches a discount on P
				// at the second step. It fails only when no class on the chain equals the
				// discount's class.
				boolean classFound = false;
				TblClass tblClass = saleItem.getTblItem().getTblClass();
				while (tblClass != null) {
					if (discount.getTblClass().equals(tblClass)) {
						classFound = true;
						break;
					}
					tblClass = tblClass.getTblClass();
				}
				
				if (!classFound) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountClassError"));
				}
			}
			
			// check brand
			if (discount.getTblBrand() != null) {
				// The brand is reached through the item's brand-supplier link.
				if(!discount.getTblBrand().equals(saleItem.getTblItem().getTblBrandTblSupplier().getTblBrand())) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountBrandError"));
				}
			}

			// check item
			if (discount.getTblItem() != null) {
				// A discount tied to an item accepts either the sale item's own item or the item
				// returned by that item's getTblItem().
				if(!discount.getTblItem().equals(saleItem.getTblItem()) && 
						!discount.getTblItem().equals(saleItem.getTblItem().getTblItem())) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountItemError"));
				}
			}

			// check branch
			if(!discount.getTblBranchs().contains(saleItem.getTblSale().getTblBranch())) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountBranchError"));
			}

			// check quantity
			if (saleItem.getQuantity() < discount.getItemQuantity()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "quantityLessThanWhatRequiredFor"));
			}
			
			// check discounted selling price
			double discMultiplier = (100.00 - discount.getPercent()) / 100;
			// The expected price is the base price times (100 − percent)/100. For example, a price
			// of 20.00 with a percent of 15 gives a multiplier of 0.85 and an expected 17.00. The
			// multiplier is a double turned into a BigDecimal, and the product is rounded by
			// NumberUtil's MathContext.
			BigDecimal discountedUnitSell = sellingPrice.multiply(new BigDecimal(discMultiplier), NumberUtil.getMathContext());
			
			// Both tax steps can apply, in this order. First, tax computed on the discounted price
			// with the flag true is subtracted when the customer is not taxable. Then tax computed
			// with the flag false is added when branch prices exclude tax. The second step works
			// on the amount already reduced by the first.
			if (saleItem.getTblItem().isTaxable() &&
					!saleItem.getTblSale().getTblCustomer().isTaxable()
			) {
				BigDecimal discountedUnitTax = 
					ItemUtil.getTax(discountedUnitSell, 
							saleItem.getTblSale().getTblBranch(), 
							true, 
							ItemUtil.getTaxCode(
									saleItem.getTblItem(), 
									saleItem.getTblSale().getTblBranch()
							)
					);
				
				discountedUnitSell = 
					discountedUnitSell.subtract(discountedUnitTax, NumberUtil.getMathContext());
			}
			
			// if item is taxable, and price doesn't include tax in branch, then add tax
			if (saleItem.getTblItem().isTaxable() && 
				!tblBranch.isPriceIncludesTax()
			) {
				BigDecimal discountedUnitTax = 
					ItemUtil.getTax(discountedUnitSell, 
							saleItem.getTblSale().getTblBranch(), 
							false, 
							ItemUtil.getTaxCode(
									saleItem.getTblItem(), 
									saleItem.getTblSale().getTblBranch()
							)
					);
				
				discountedUnitSell = 
					discountedUnitSell.add(discountedUnitTax, NumberUtil.getMathContext());
			}
			
			
			// Logs the expected price next to the stored unit sell, which helps trace a mismatch
			// reported by the check below.
			logger.debug(methodName, discountedUnitSell.toString() + " : " + saleItem.getUnitSell());
			
			// The stored unit sell must match the recomputed discounted price, or the sale item is
			// rejected.
			if (!NumberUtil.bigDecimalEquals(saleItem.getUnitSell(), discountedUnitSell)) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "sellingPriceOfDiscountedItemShould"));
			}
			
			// check customer group
			TblCustomerGroup group = discount.getTblCustomerGroup();
			if (group != null) {
				// The customer is reloaded by the sale's customer id to read its group. By the
				// equals contract, a customer with no group fails against a discount restricted to
				// a group.
				TblCustomer tblCustomer = (TblCustomer) 
					session.load(
							TblCustomer.class, 
							saleItem.getTblSale().getTblCustomer().getCustomerId()
					);
				
				TblCustomerGroup saleCustGroup = tblCustomer.getTblCustomerGroup();

				if (!group.equals(saleCustGroup)) {
					throw new ValidationException(
							GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountOnlyValidForCustomerGroup") + 
							group.getName()
					);
				}
			}
		}
		
		if (promotion != null) {
			// The promotion is reloaded by id so that its flags, dates, quantities, items,
			// branches and group come from the stored record. The same inclusive date window as
			// for discounts applies.
			promotion = (TblPromotion) session.load(TblPromotion.class, promotion.getPromotionId());
			// check whether the promotion is active
			if (!promotion.isActive()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "promotionInvalid"));
			}
			
			// check dates
			if (DateUtil.compareClientDate(saleDate, promotion.getStartDateTime(), gazelleContext) < 0 ||
					DateUtil.compareClientDate(saleDate, promotion.getEndDateTime(), gazelleContext) > 0
			) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "promotionInvalid"));
			}
			
			// if the item is NOT a promotional item
			if (saleItem.getTblSaleItem() == null) {
				// if item is taxable, and customer is not then subtract promo tax
				if (saleItem.getTblItem().isTaxable() && 
						! saleItem.getTblSale().getTblCustomer().isTaxable()
				) {
					// A sale item with no parent sale item is the line that triggers the
					// promotion. Its expected price is the full base price, adjusted for tax in
					// the same two steps as the discount. sellingPrice is overwritten here, but
					// nothing after this branch reads it.
					BigDecimal unitTax = ItemUtil.getTax(sellingPrice, 
							saleItem.getTblSale().getTblBranch(), 
							true,
							ItemUtil.getTaxCode(
									saleItem.getTblItem(), 
									saleItem.getTblSale().getTblBranch()
							)
					);
					
					sellingPrice =
						sellingPrice.subtract(unitTax, NumberUtil.getMathContext());
				}
				
				// if item is taxable, and price doesn't include tax in branch, then add promo tax
				if (saleItem.getTblItem().isTaxable() && 
					! tblBranch.isPriceIncludesTax()
				) {
					BigDecimal unitTax = ItemUtil.getTax(sellingPrice, 
							saleItem.getTblSale().getTblBranch(), 
							false,
							ItemUtil.getTaxCode(
									saleItem.getTblItem(), 
									saleItem.getTblSale().getTblBranch()
							)
					);
					
					sellingPrice =
						sellingPrice.add(unitTax, NumberUtil.getMathContext());
				}
				
				// sellingPrice should equal promotional item's selling price
				if (!NumberUtil.bigDecimalEquals(saleItem.getUnitSell(), sellingPrice)) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "sellingPriceOfPromotionalItemShould"));
				}
				
				// quantity at least what should be
				if (saleItem.getQuantity() < promotion.getItemQuantity()) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "quantityLessThanWhatRequiredFor"));
				}
				
				// check item
				if (promotion.getTblItemByItemId() != null) {
					// The triggering line must use the promotion's item, or the item returned by
					// that item's getTblItem(); it must also meet the minimum quantity checked
					// just above.
					if(!promotion.getTblItemByItemId().equals(saleItem.getTblItem()) && 
							!promotion.getTblItemByItemId().equals(saleItem.getTblItem().getTblItem())) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "promotionItemError"));
					}
				}

			} else { // if the item is a promotional item
				// final sellingPrice = base price, minus promo discount
				double discMultiplier = (100.00 - promotion.getPromoDiscount()) / 100;
				// A line linked to a parent sale item is the promotional line. Its price is the
				// base price times (100 − promoDiscount)/100, so for example a promoDiscount of
				// 100 gives a multiplier of 0 and an expected base of zero before the tax steps.
				BigDecimal discountedUnitSell = sellingPrice.multiply(new BigDecimal(discMultiplier), NumberUtil.getMathContext());
				
				if (saleItem.getTblItem().isTaxable() &&
						!saleItem.getTblSale().getTblCustomer().isTaxable()
				) {
					BigDecimal discountedUnitTax = 
						ItemUtil.getTax(discountedUnitSell, 
								saleItem.getTblSale().getTblBranch(), 
								true, 
								ItemUtil.getTaxCode(
										saleItem.getTblItem(), 
										saleItem.getTblSale().getTblBranch()
								)
						);
					
					discountedUnitSell = 
						discountedUnitSell.subtract(discountedUnitTax, NumberUtil.getMathContext());
				}
				
				// if item is taxable, and price doesn't include tax in branch, then add tax
				if (saleItem.getTblItem().isTaxable() && 
					!tblBranch.isPriceIncludesTax()
				) {
					BigDecimal discountedUnitTax = 
						ItemUtil.getTax(discountedUnitSell, 
								saleItem.getTblSale().getTblBranch(), 
								false, 
								ItemUtil.getTaxCode(
										saleItem.getTblItem(), 
										saleItem.getTblSale().getTblBranch()
								)
						);
					
					discountedUnitSell = 
						discountedUnitSell.add(discountedUnitTax, NumberUtil.getMathContext());
				}
				
				if (!NumberUtil.bigDecimalEquals(saleItem.getUnitSell(), discountedUnitSell)) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "sellingPriceOfPromotionalItemShould"));
				}
				
				// quantity should be exactly promoItemQuantity
				if (saleItem.getQuantity() != promotion.getPromoItemQuantity()) {
					// The triggering line needs at least getItemQuantity, while the promotional
					// line must match getPromoItemQuantity exactly, so a larger or smaller
					// quantity is rejected.
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "quantityOfPromotionalItemShouldNot"));
				}

				// check item
				if (promotion.getTblItemByPromoItemId() != null) {
					// The promotional line is matched against the promotion's promo item, not the
					// triggering item, using the same two-way rule.
					if(!promotion.getTblItemByPromoItemId().equals(saleItem.getTblItem()) && 
							!promotion.getTblItemByPromoItemId().equals(saleItem.getTblItem().getTblItem())) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "promotionItemError"));
					}
				}
			}
			
			// check branch
			if(!promotion.getTblBranchs().contains(saleItem.getTblSale().getTblBranch())) {
				// The branch and customer group checks apply to both the triggering line and the
				// promotional line.
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "promotionBranchError"));
			}
			
			// check customer group
			TblCustomerGroup group = promotion.getTblCustomerGroup();
			if (group != null) {
				TblCustomer tblCustomer = (TblCustomer) 
					session.load(
							TblCustomer.class, 
							saleItem.getTblSale().getTblCustomer().getCustomerId()
					);
				
				TblCustomerGroup saleCustGroup = tblCustomer.getTblCustomerGroup();

				if (!group.equals(saleCustGroup)) {
					throw new ValidationException(
							GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "promotionOnlyValidForCustomerGroup") + 
							group.getName()
					);
				}
			}
		}
		
		// if discount and promotion are null (item is not discounted)
		if (discount == null && promotion == null) {
			// selling price can be zero or less (used for giving allowance)
			// but must comply to minimum selling price rule
			if (saleItem.getTblSaleException() != null) {
				// but if item is exception, selling price must be zero
				TblSaleException tblSaleException = saleItem.getTblSaleException();
				// A sale exception with no linked sale exception of its own requires a unit sell
				// of exactly zero. One with such a link falls through to the minimum price rule,
				// like a sale item with no exception.
				if (tblSaleException.getTblSaleException() == null) {
					if (!NumberUtil.bigDecimalEquals(saleItem.getUnitSell(), BigDecimal.ZERO)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "exceptionSellingPriceMustBeZero"));
					}
				} else {
					// The minimum price comes from a Function built for the item, the branch and
					// whether the customer is taxable. It is run by the handler FunctionHandler
					// returns for it, inside the same session and transaction tag.
					Function<BigDecimal> function = 
						FunctionConstructor.getMinimumSellingPriceFunction(
								saleItem.getTblItem(),
								saleItem.getTblSale().getTblBranch(),
								saleItem.getTblSale().getTblCustomer().isTaxable()
						);
					GazelleEntityFunction<BigDecimal> handler = 
						(GazelleEntityFunction<BigDecimal>) FunctionHandler.getEntityFunctionHandler(function);
					BigDecimal lowest = 
						handler.execute(
							function, 
							gazelleContext, 
							session, 
							transactionTag
						);
					
					BigDecimal unitSell = saleItem.getUnitSell();
					
					// When the branch's prices exclude tax, tax computed on the unit sell with the
					// flag true is subtracted before the comparison. When they include tax, the
					// stored unit sell is compared as is.
					if (!saleItem.getTblSale().getTblBranch().isPriceIncludesTax()) {
						BigDecimal unitTax = ItemUtil.getTax(unitSell, saleItem.getTblSale().getTblBranch(), true, ItemUtil.getTaxCode(saleItem.getTblItem(), saleItem.getTblSale().getTblBranch()));
						unitSell = unitSell.subtract(unitTax, NumberUtil.getMathContext());
					}
					
					// A price below the minimum is rejected outright for a web context. Otherwise
					// AccessManager.requestAccess is called, and any exception from it becomes the
					// ValidationException, so the price stands only when that call returns
					// normally.
					if (NumberUtil.bigDecimalCompareTo(unitSell, lowest) < 0) {
						String error = GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "minimumUnitSellingPrice") +
						saleItem.getTblItem().getBarcode() + ", " +
						CurrencyUtilServer.formatCurrency(lowest, saleItem.getTblSale().getTblBranch());
						
						// is validation for application?
						if (gazelleContext.isWWW()) {
							throw new ValidationException(error);
						} else {
							try {
								AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(
										gazelleContext, 
										8, 
										"*", 
										null
								);
							} catch (Exception e) {
								throw new ValidationException(error);
							}
						}
					}
				}
			} else {
				// Applies the same minimum price check as the sale exception path above, so a
				// change to either copy should be mirrored in the other.
				Function<BigDecimal> function = 
					FunctionConstructor.getMinimumSellingPriceFunction(
							saleItem.getTblItem(),
							saleItem.getTblSale().getTblBranch(),
							saleItem.getTblSale().getTblCustomer().isTaxable()
					);
				GazelleEntityFunction<BigDecimal> handler = 
				(GazelleEntityFunction<BigDecimal>) FunctionHandler.getEntityFunctionHandler(function);
				BigDecimal lowest = 
					handler.execute(
						function, 
						gazelleContext, 
						session, 
						transactionTag
					);
				
				BigDecimal unitSell = saleItem.getUnitSell();
				
				if (!saleItem.getTblSale().getTblBranch().isPriceIncludesTax()) {
					BigDecimal unitTax = ItemUtil.getTax(unitSell, saleItem.getTblSale().getTblBranch(), true, ItemUtil.getTaxCode(saleItem.getTblItem(), saleItem.getTblSale().getTblBranch()));
					unitSell = unitSell.subtract(unitTax, NumberUtil.getMathContext());
				}
				
				// As in the sale exception path, a web context rejects at once, while other
				// contexts are given the chance to pass through the access request.
				if (NumberUtil.bigDecimalCompareTo(unitSell, lowest) < 0) {
					String error = GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "minimumUnitSellingPrice") +
					saleItem.getTblItem().getBarcode() + ", " +
					CurrencyUtilServer.formatCurrency(lowest, saleItem.getTblSale().getTblBranch());

					// is validation for application?
					if (gazelleContext.isWWW()) {
						throw new ValidationException(error);
					} else {
						try {
							AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(
									gazelleContext, 
									8, 
									"*", 
									null
							);
						} catch (Exception e) {
							throw new ValidationException(error);
						}
					}
				}
			}
		}
		
		// item should be active
		TblItem tblItem = (TblItem) session.load(TblItem.class, saleItem.getTblItem().getItemId());
		// The item is reloaded by id so that these flags come from the stored record. These checks
		// run after the price checks, so an inactive item with a wrong price reports the price
		// error first.
		if (!tblItem.isActive()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "itemNotActive") + tblItem.getName());
		}
		
		// item shouldn't have variations
		if (tblItem.isHasVariations()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "variationGroupNotAllowed") + tblItem.getName());
		}
		
		// item shouldn't be supplier service
		if (tblItem.isSupplierService()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "itemSupplierservice") + tblItem.getName());
		}
		
		// compute the expected unit tax
		BigDecimal unitTax = BigDecimal.ZERO;
		// Expected unit tax is zero for a non-taxable item. For a taxable item it is computed from
		// the stored unit sell with the flag true and the item's tax code for the sale's branch.
		if (tblItem.isTaxable()) {
			unitTax = 
				ItemUtil.getTax(
						saleItem.getUnitSell(), 
						saleItem.getTblSale().getTblBranch(),
						true,
						ItemUtil.getTaxCode(
								tblItem, 
								saleItem.getTblSale().getTblBranch()
						)
				);
		}
		
		if (!NumberUtil.bigDecimalEquals(unitTax, saleItem.getUnitTax())) {
			saleItem.getTblSale().getTblCustomer().isTaxable();
		}
		logger.exitMethod(methodName);
	}
}
