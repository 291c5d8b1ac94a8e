/*
 * Validates and carries out the voiding of a sale when a void record is created. The create hook
 * reloads the stored sale, checks that the void type is NONCOLLECT or REFUND, and checks that the
 * sale is neither already voided nor itself a void sale. It also checks that the sale's completion
 * state fits the type: only incomplete sales can be NONCOLLECT and only completed sales can be
 * REFUND. It then has createVoidTblSale build a negated mirror sale with reversed items and, for
 * refunds, reversed payments. Next it marks the client's copy of the original sale as collected
 * with a note, and links both sales to the void. The read, update and delete hooks pass through
 * and return false. validateSettlementExistence rejects a sale whose date and branch already have
 * a settlement.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.function.SettlementForDateFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PreProcessorException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.FunctionConstructor;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Session;

public class VoidActionPreProcessor implements CRUDActionPreProcessor<TblVoid> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(VoidActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblVoid> create, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, explicitTransaction);

		// Only the first void in the create action is processed; any further entities are not
		// examined.
		TblVoid tblVoid = create.getEntities().get(0);

		TblSale actionTblSale = tblVoid.getTblSaleBySaleId();
		session.evict(actionTblSale); // evict sale to retain original record
		// The checks below run on the instance that the session loads by id, so they see stored
		// state rather than the values sent with the action.
		TblSale tblSale = (TblSale) session.load(TblSale.class, actionTblSale.getSaleId());

		// The comparison is exact and case-sensitive; any other type stops the create before
		// anything is written.
		if (!(tblVoid.getType().equals("NONCOLLECT") || tblVoid.getType().equals("REFUND"))) {
			throw new PreProcessorException(
					GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoidType"));
		}

		// A sale that some void already points to as its voided sale cannot be voided again.
		if (tblSale.getTblVoidsForSaleId() != null && !tblSale.getTblVoidsForSaleId().isEmpty()) {
			throw new PreProcessorException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
					"notAllowedToVoidVoidSale"));
		}

		// A sale that was itself produced as a void sale cannot be voided either, and gets the
		// same message.
		if (tblSale.getTblVoidsForVoidSaleId() != null && !tblSale.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new PreProcessorException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
					"notAllowedToVoidVoidSale"));
		}

		// Example: a collected sale with amount 100.00 and total payment 100.00 is complete. An
		// uncollected sale, or one with 60.00 paid of 100.00, is not complete.
		boolean complete = tblSale.isCollected()
				&& NumberUtil.bigDecimalEquals(tblSale.getAmount(), tblSale.getTotalPaymentAmount());

		// Together with the REFUND check, each valid type accepts exactly one completion state, so
		// every sale that passes the earlier checks fits exactly one type.
		if (tblVoid.getType().equals("NONCOLLECT")) {
			if (complete) {
				throw new PreProcessorException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
						"canNotNoncollectCompletedSale"));
			}
		}

		if (tblVoid.getType().equals("REFUND")) {
			if (!complete) {
				throw new PreProcessorException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
						"canOnlyRefundCompletedSale"));
			}
		}

		// The mirror sale is built before the original is touched, so a failure there leaves the
		// original sale's note and collected flag unchanged by this method.
		TblSale voidTblSale = createVoidTblSale(tblVoid, tblSale, gazelleContext, session, transactionTag,
				tblVoid.getReason());

		// The note uses the same "void" message, type and reason format as the mirror sale's note.
		actionTblSale.setNote(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "void")
				+ tblVoid.getType() + " : " + tblVoid.getReason());
		actionTblSale.setCollected(true);

		// The evicted copy from the action is written back, not the loaded instance.
		CRUDHelper.safeUpdate(actionTblSale, gazelleContext, session, transactionTag, false, true);

		// The void is linked to the updated action copy of the original sale and to the newly
		// created mirror sale.
		tblVoid.setTblSaleBySaleId(actionTblSale);
		tblVoid.setTblSaleByVoidSaleId(voidTblSale);

		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean preProcessReadAction(Read<TblVoid> read, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, explicitTransaction);
		logger.exitMethod(methodName, false);

		return false;
	}

	@Override
	public boolean preProcessUpdateAction(Update<TblVoid> update, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, explicitTransaction);
		logger.exitMethod(methodName, false);

		return false;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblVoid> delete, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, explicitTransaction);
		logger.exitMethod(methodName, false);

		return false;
	}

	/**
	 * Builds and persists the mirror sale, then its reversed items and payments, and returns it.
	 * The caller has already validated the type, but a null type is still rejected here.
	 */
	protected TblSale createVoidTblSale(TblVoid tblVoid, TblSale tblSale, GazelleContext gazelleContext,
			Session session, String transactionTag, String reason) throws GazelleException {
		final String methodName = "createVoidTblSale";
		logger.enterMethod(methodName, tblVoid, tblSale, gazelleContext, session, transactionTag, reason);

		TblSale ret = null;
		String type = tblVoid.getType();

		if (type == null) {
			throw new PreProcessorException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
					"voidTypeNotSpecified"));
		}

		Date today = new Date();
		// Each money field is negated with NumberUtil's math context, for example amount 120.50
		// becomes -120.50. The exchange rate and tax-inclusive flag are copied unchanged, and the
		// staff is the current user from the context rather than the original sale's staff.
		// Receipt number R100 becomes _R100.
		ret = new TblSale(tblSale.getTblTerminal(), gazelleContext.getTblStaff(), tblSale.getTblCustomer(),
				tblSale.getTblBranch(), new Date(), today, "", false,
				"_" + tblSale.getReceiptNo(),
				BigDecimal.ZERO.subtract(tblSale.getTax(), NumberUtil.getMathContext()),
				BigDecimal.ZERO.subtract(tblSale.getShippingHandling(), NumberUtil.getMathContext()),
				BigDecimal.ZERO.subtract(tblSale.getAmount(), NumberUtil.getMathContext()),
				BigDecimal.ZERO.subtract(tblSale.getSalePaymentAmount(), NumberUtil.getMathContext()),
				tblSale.isUnitSellInclusiveTax(), true,
				BigDecimal.ZERO.subtract(tblSale.getTotalPaymentAmount(), NumberUtil.getMathContext()),
				tblSale.getExchangeRate(),
				BigDecimal.ZERO.subtract(tblSale.getRounding(), NumberUtil.getMathContext()));

		// The tray number gets the same underscore prefix as the receipt number.
		ret.setTrayNo("_" + tblSale.getTrayNo());

		ret.setNote(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "void")
				+ type + " : " + reason);

		// The settlement check runs before anything is created, so an already settled date stops
		// the void with nothing persisted by this method.
		CRUDHelper.validateSettlementExistence(ret, gazelleContext, session, transactionTag);

		// The mirror sale is saved first so that the reversed items and payments below can
		// reference it.
		CRUDHelper.safeCreate(ret, gazelleContext, session, transactionTag, false, true);

		// copy sale items
		for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems()) {
			// The quantity is negated, for example 3 becomes -3, while unit sell and unit tax are
			// copied as they are.
			TblSaleItem reverseTblSaleItem = new TblSaleItem(ret, tblSaleItem.getTblItem(),
					tblSaleItem.getItemDescription(), 0 - tblSaleItem.getQuantity(), tblSaleItem.getUnitSell(), 0,
					tblSaleItem.getUnitTax());

			reverseTblSaleItem.setUnitCost(tblSaleItem.getUnitCost());
			reverseTblSaleItem.setPrint(true);
			// For REFUND, every item is reversed, and both the reversal and the original end with
			// a pending collection quantity of 0.
			if (type.equals("REFUND")) {
				reverseTblSaleItem.setPendingCollectionQuantity(0);
				CRUDHelper.safeCreate(reverseTblSaleItem, gazelleContext, session, transactionTag, false, true);

				tblSaleItem.setPendingCollectionQuantity(0);
				CRUDHelper.safeUpdate(tblSaleItem, gazelleContext, session, transactionTag, false, true);
			} else if (type.equals("NONCOLLECT")) {
				// For NONCOLLECT, only items still pending collection are reversed. The reversal
				// carries the item's full negated quantity, and the original's pending quantity is
				// cleared.
				if (tblSaleItem.getPendingCollectionQuantity() != 0) {
					CRUDHelper.safeCreate(reverseTblSaleItem, gazelleContext, session, transactionTag, false, true);

					tblSaleItem.setPendingCollectionQuantity(0);
					CRUDHelper.safeUpdate(tblSaleItem, gazelleContext, session, transactionTag, false, true);
				}
			}
		}

		// copy sale payment
		if (type.equals("REFUND")) {
			// Collects the total of all sale payments and collection payments reversed below.
			BigDecimal paid = BigDecimal.ZERO;
			for (TblSalePayment tblSalePayment : tblSale.getTblSalePayments()) {
				BigDecimal amount = tblSalePayment.getAmount();
				paid = paid.add(amount, NumberUtil.getMathContext());
				BigDecimal refund = BigDecimal.ZERO.subtract(amount, NumberUtil.getMathContext());
				String reference = "REFUND";
				// Gift card payments, matched by method name ignoring case, keep their own
				// reference; every other method gets "REFUND".
				if (tblSalePayment.getTblPaymentMethod().getName().equalsIgnoreCase("Gift Card")) {
					reference = tblSalePayment.getReference();
				}
				TblSalePayment reversedTblSalePayment = new TblSalePayment(ret, tblSalePayment.getTblPaymentMethod(),
						refund, reference);
				CRUDHelper.safeCreate(reversedTblSalePayment, gazelleContext, session, transactionTag, false, true);
			}

			// Payments made at later collections are reversed too, as sale payments on the mirror
			// sale.
			if (tblSale.getTblCollections() != null && !tblSale.getTblCollections().isEmpty()) {
				for (TblCollection tblCollection : tblSale.getTblCollections()) {
					if (tblCollection.getTblCollectionPayments() != null
							&& !tblCollection.getTblCollectionPayments().isEmpty()) {
						for (TblCollectionPayment tblCollectionPayment : tblCollection.getTblCollectionPayments()) {
							BigDecimal amount = tblCollectionPayment.getAmount();
							paid = paid.add(amount, NumberUtil.getMathContext());
							BigDecimal refund = BigDecimal.ZERO.subtract(amount, NumberUtil.getMathContext());
							String reference = "REFUND";
							if (tblCollectionPayment.getTblPaymentMethod().getName().equalsIgnoreCase("Gift Card")) {
								reference = tblCollectionPayment.getReference();
							}

							TblSalePayment reversedTblSalePayment = new TblSalePayment(ret,
									tblCollectionPayment.getTblPaymentMethod(), refund, reference);
							CRUDHelper.safeCreate(reversedTblSalePayment, gazelleContext, session, transactionTag,
									false, true);
						}
					}
				}
			}

			// update salePaymentAmount in void sale
			BigDecimal refund = BigDecimal.ZERO.subtract(paid, NumberUtil.getMathContext());
			// Example: a sale payment of 50 plus collection payments of 30 and 20 gives paid =
			// 100, so the value is -100. This replaces the negated sale payment amount set in the
			// constructor.
			ret.setSalePaymentAmount(refund);
			CRUDHelper.safeUpdate(ret, gazelleContext, session, transactionTag, false, false);
		} else if (type.equals("NONCOLLECT")) {
			// NONCOLLECT reverses no payments, so the mirror sale records a payment amount of
			// zero.
			ret.setSalePaymentAmount(BigDecimal.ZERO);
			CRUDHelper.safeUpdate(ret, gazelleContext, session, transactionTag, false, false);
		}

		logger.exitMethod(methodName, ret);
		return ret;
	}

	/**
	 * Throws a ValidationException when a settlement already exists for the sale's date and
	 * branch; a null lookup result means no settlement, and the method returns normally.
	 */
	public void validateSettlementExistence(TblSale tblSale, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		final String methodName = "validateSettlementExistence";
		logger.enterMethod(methodName, tblSale, gazelleContext, session, transactionTag);

		Date saleDate = tblSale.getDateTime();

		// The settlement lookup is built as a function for the sale's date and branch, then run by
		// a new handler on the same session and transaction tag.
		Function<TblSettlement> function = FunctionConstructor.getSettlementForDateFunction(saleDate,
				tblSale.getTblBranch());
		SettlementForDateFunction handler = new SettlementForDateFunction();
		TblSettlement tblSettlement = handler.execute(function, gazelleContext, session, transactionTag);

		if (tblSettlement != null) {
			throw new ValidationException(
					GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "settlementForDate"));
		}

		logger.exitMethod(methodName);
	}
}
