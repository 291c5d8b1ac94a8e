/*
 * Validates recording a collection of payments against a sale. Create sums the payment rows from
 * its child Create actions, requiring a distinct payment method per row and that each row points
 * to this collection. It then compares that sum to the collection's stated amount and loads the
 * sale through the Hibernate session. Sales linked to a void are rejected, and earlier payments
 * plus this one must not exceed the sale total. Update is always rejected, delete only checks the
 * void link, and read just logs.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Session;

public class CollectionActionValidator implements CRUDActionValidator<TblCollection> {
	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(CollectionActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblCollection> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		// Only the first entity is validated. It is the parent that every payment row must point
		// back to.
		TblCollection collection = ae.getEntities().get(0);
		// Starts as the sum of this request's payment rows. Later it has the sale's earlier
		// payments added.
		BigDecimal totalAmountPaid = BigDecimal.ZERO;

		// *** Check payment methods validity -- No duplicate payment methods
		ArrayList<TblPaymentMethod> paymentMethods = new ArrayList<TblPaymentMethod>();
		for (Action<?> ca : ae.getAdditionalActions()) {
			// Only Create children whose first entity is a payment row contribute. Update children
			// are not summed.
			if (ca instanceof Create<?> && ((Create<?>) ca).getEntities().size() > 0 && ((Create<?>) ca).getEntities().get(0) instanceof TblCollectionPayment) {
				for (TblCollectionPayment cp : (ArrayList<TblCollectionPayment>) ((Create<?>) ca).getEntities()) {
					// Uses the payment method's equals, so a second row for the same method is
					// rejected.
					if (paymentMethods.contains(cp.getTblPaymentMethod())) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "paymentForSamePaymentMethodShould"));
					} else {

						paymentMethods.add(cp.getTblPaymentMethod());
						// *** Attached to a valid parent
						if (!cp.getTblCollection().equals(collection)) {
							// A row pointing at another collection throws invalidChildAction
							// before its amount is summed.
							throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "invalidChildAction"));
						}

						// Each sum rounds to NumberUtil's MathContext.
						totalAmountPaid = totalAmountPaid.add(cp.getAmount(), NumberUtil.getMathContext());
					}
				}
			}
		}
		// *** Check collection amount consistency
		if (!NumberUtil.bigDecimalEquals(totalAmountPaid, collection.getCollectionPaymentAmount())) {
			// Example: rows of 30 and 20 sum to 50, which differs from a stated 60, so this
			// throws. Equality is judged by NumberUtil.bigDecimalEquals, not BigDecimal.equals.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "collectionPaymentAmountInvalid"));
		}

		// *** Sale should not have an associated void sale
		TblSale sale = (TblSale) session.load(TblSale.class, collection.getTblSale().getSaleId());
		// Two void relations are checked: voids where this sale is the original, and voids where
		// it is the void sale. A null or empty set passes.
		if (sale.getTblVoidsForSaleId() != null && !sale.getTblVoidsForSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "saleAssociatedVoidSale"));
		}
		if (sale.getTblVoidsForVoidSaleId() != null && !sale.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "saleAssociatedVoidSale"));
		}

		// *** Prevent over-receiving payment/s
		// *** Include what has been paid before
		totalAmountPaid = totalAmountPaid.add(sale.getTotalPaymentAmount());
		// The required total is unit sell times quantity per item, plus shipping/handling and
		// rounding. Example: items 2×10 and 1×5, shipping 3 and rounding -0.5 give 20+5+3-0.5 =
		// 27.5.
		BigDecimal totalAmountRequired = BigDecimal.ZERO;
		// An empty item set leaves the item part at zero, so the requirement is shipping plus
		// rounding.
		Set<TblSaleItem> saleItems = sale.getTblSaleItems();
		Iterator<TblSaleItem> itSaleItem = saleItems.iterator();
		while (itSaleItem.hasNext()) {
			TblSaleItem i = itSaleItem.next();
			totalAmountRequired = totalAmountRequired.add(i.getUnitSell().multiply(new BigDecimal(i.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
		}
		totalAmountRequired = totalAmountRequired.add(sale.getShippingHandling(), NumberUtil.getMathContext());
		totalAmountRequired = totalAmountRequired.add(sale.getRounding(), NumberUtil.getMathContext());

		// Logs user name, tag and both totals to help trace rejections.
		logger.debug(methodName, "(" + context.getUserName() + "-" + tag + ") " + "required : " + totalAmountRequired + ", totalAmountPaid : " + totalAmountPaid);

		// *** Don't allow negative payment total
		if (NumberUtil.bigDecimalCompareTo(totalAmountPaid, BigDecimal.ZERO) < 0) {
			// Earlier payments are already included here, so a negative row passes while the
			// overall total stays at or above zero. Example: earlier 50 and a row of -20 give 30,
			// which passes.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "totalPaymentAmountMustNotBe"));
		}
		// *** Prevent recording no transaction
		if (NumberUtil.bigDecimalEquals(collection.getCollectionPaymentAmount(), BigDecimal.ZERO) && (collection.getCsvCollectedSaleItemIds() == null || collection.getCsvCollectedSaleItemIds().isEmpty())) {
			// A zero-amount collection passes only if it lists collected sale items in
			// csvCollectedSaleItemIds.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "noCollectionPaymentAndNoCollected"));
		}
		if (NumberUtil.bigDecimalCompareTo(totalAmountPaid, totalAmountRequired) > 0) {
			// Example: required 27.5, earlier payments 20 and this collection 10 give 30, which
			// exceeds 27.5 and throws. A total exactly equal to the required amount passes, since
			// only greater totals are rejected.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "totalPaidAmountExceedsTotalReceipt"));
		}

		// *** Exit
		logger.exitMethod(methodName);

	}

	@Override
	public void validateUpdateAction(Update<TblCollection> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		// Collections are never updatable. The exception is thrown before the exit log.
		throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "notAllowedToUpdateCollection"));

	}

	@Override
	public void validateDeleteAction(Delete<TblCollection> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		// Only the sale of the first entity is checked.
		TblCollection collection = ae.getEntities().get(0);

		// *** Don't allow deletion of collection if sale has an associated void sale
		TblSale sale = (TblSale) session.load(TblSale.class, collection.getTblSale().getSaleId());
		// Same void rule as create: deleting a collection is refused while its sale has a void
		// link in either direction.
		if (sale.getTblVoidsForSaleId() != null && !sale.getTblVoidsForSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "saleAssociatedVoidSale"));
		}
		if (sale.getTblVoidsForVoidSaleId() != null && !sale.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "saleAssociatedVoidSale"));
		}

		// *** Exit
		logger.exitMethod(methodName);

	}

	@Override
	public void validateReadAction(Read<TblCollection> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateReadAction";
		// Reads have no collection rules.
		logger.enterMethod(methodName, ae, context, session, tag);

		// *** Exit
		logger.exitMethod(methodName);
	}

}
