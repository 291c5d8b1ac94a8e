/*
 * Checks a new settlement against the day's payments for its branch before it is saved. The
 * settlement's actual collections arrive as Create additional actions. Their summed figures must
 * match the settlement's amount and adjustment. Sale and collection payments dated on the
 * settlement's day are then read through ReadHandler and grouped by terminal and payment method.
 * Each group must be matched by actual collections, and every active terminal needs a Cash entry.
 * Updates are always rejected, while delete and read pass with logging only.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.helper.TerminalPaymentMethodPair;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class SettlementActionValidator implements CRUDActionValidator<TblSettlement> {
	/**
	 * One logger shared by all instances, used only for enter/exit traces and the debug dumps of
	 * the maps built during create validation.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SettlementActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblSettlement> createAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		final String methodName = "validateCreateAction";
		logger.enterMethod(methodName, createAction, context, session, transactionTag);

		// The first entity of the create action is taken as the settlement; an empty entity list
		// makes get(0) throw before any check runs.
		TblSettlement tblSettlement = createAction.getEntities().get(0);
		BigDecimal paymentAmount = BigDecimal.ZERO;
		BigDecimal adjustmentAmount = BigDecimal.ZERO;
		List<TblSettlementActualCollection> settlementActualCollections = new ArrayList<>();

		for(Action additionalAction: createAction.getAdditionalActions()) {
			// Only Create actions with at least one entity are inspected, and their type is judged
			// from the first entity alone; other additional actions are ignored here.
			if(additionalAction instanceof Create && ((Create<?>) additionalAction).getEntities().size() > 0) {
				if(((Create<?>) additionalAction).getEntities().get(0) instanceof TblSettlementActualCollection) {
					for(TblSettlementActualCollection settlementActualCollection : (ArrayList<TblSettlementActualCollection>) ((Create<?>) additionalAction).getEntities()) {
						// Every child must reference this settlement by equals; a child pointing
						// at another settlement rejects the whole create.
						if(!settlementActualCollection.getTblSettlement().equals(tblSettlement)) {
							throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "invalidChildAction"));
						}

						settlementActualCollections.add(settlementActualCollection);
						BigDecimal amount = settlementActualCollection.getEndAmount();
						// Gross movement is end minus start; the adjustment is kept out of it and
						// summed on its own for the next check.
						amount = amount.subtract(settlementActualCollection.getStartAmount(), NumberUtil.getMathContext());
						adjustmentAmount = adjustmentAmount.add(settlementActualCollection.getAdjustmentAmount(), NumberUtil.getMathContext());
						paymentAmount = paymentAmount.add(amount);
					}
				}
			}
		}


		// The settlement's adjustment must equal the sum of its children's adjustments, compared
		// through NumberUtil.bigDecimalEquals rather than equals.
		if(!NumberUtil.bigDecimalEquals(adjustmentAmount, tblSettlement.getAdjustmentAmount())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "settlementAdjustmentAmountInvalid"));
		}

		// The settlement amount must equal the gross movement, adjustments included: children with
		// end 125, start 0 and end 40, start 10 require an amount of 155.
		if(!NumberUtil.bigDecimalEquals(paymentAmount, tblSettlement.getAmount())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "settlementAmountInvalid"));
		}

		//Get All Sale Payment by Date & Branch
		CompoundFilter compoundFilter= new CompoundFilter(CompoundFilter.Qualifier.AND);
		Date date = tblSettlement.getDateTime();
		// DATE_EQUALS restricts the read to payments on the settlement's calendar day, combined by
		// AND with the branch filter below.
		DateFilter<Read.Field> dateFilter= new DateFilter<>(Read.Field.SALE_DATETIME, DateFilter.Qualifier.DATE_EQUALS, date);
		compoundFilter.addFilter(dateFilter);

		ObjectFilter<Read.Field> branchFilter = new ObjectFilter<>(Read.Field.SALE_BRANCH, ObjectFilter.Qualifier.EQUALS, tblSettlement.getTblBranch());
		compoundFilter.addFilter(branchFilter);

		Read<TblSalePayment> salePaymentAction = new Read<>(Read.Query.SALEPAYMENT_PAYMENTMETHOD_SALE_BRANCH_TERMINAL, compoundFilter);
		ReadHandler<TblSalePayment> salePaymentHandler = new ReadHandler<>();
		// The read runs in the caller's session and transaction tag, so it sees the same data as
		// the create being validated.
		ReadResponse<TblSalePayment> salePaymentResponse = salePaymentHandler.execute(salePaymentAction, context, session, transactionTag);

		BigDecimal salePaymentTotal = BigDecimal.ZERO;
		// Totals keyed by terminal and payment method; grouping relies on the pair's equals and
		// hashCode.
		Map<TerminalPaymentMethodPair, BigDecimal> paymentMap = new HashMap<>();
		ArrayList<TblSalePayment> salePayments = salePaymentResponse.getData();
		for(TblSalePayment payment : salePayments) {
			TerminalPaymentMethodPair pair = new TerminalPaymentMethodPair(payment.getTblSale().getTblTerminal(), payment.getTblPaymentMethod());

			//Update payment map
			BigDecimal value = paymentMap.get(pair);
			// A pair seen for the first time starts from zero.
			if(value == null)
				value = BigDecimal.ZERO;

			// The grand sale total is kept beside the per-pair sums so the overall check below can
			// report both parts.
			salePaymentTotal = salePaymentTotal.add(payment.getAmount(), NumberUtil.getMathContext());
			value = value.add(payment.getAmount(), NumberUtil.getMathContext());
			paymentMap.put(pair, value);
		}
		logger.debug(methodName, new StringBuilder().append("(").append(context.getUserName()).append("-")
				.append(transactionTag).append(") ").append("paymentMap after sale : ").append(paymentMap.toString()).toString());

		//Get All Collection Payment by Date & Branch
		CompoundFilter compound= new CompoundFilter(CompoundFilter.Qualifier.AND);
		Date datetime = tblSettlement.getDateTime();
		DateFilter<Read.Field> cfilter= new DateFilter<>(Read.Field.COLLECTION_DATETIME, DateFilter.Qualifier.DATE_EQUALS, datetime);
		compound.addFilter(cfilter);

        // The collection read filters its branch through the same SALE_BRANCH field that the sale
        // read uses.
        ObjectFilter<Read.Field> branchfilter = new ObjectFilter<>(Read.Field.SALE_BRANCH, ObjectFilter.Qualifier.EQUALS, tblSettlement.getTblBranch());
        compound.addFilter(branchfilter);

		Read<TblCollectionPayment> collectionPaymentAction = new Read<>(Read.Query.COLLECTIONPAYMENT_COLLECTION_PAYMENTMETHOD_SALE_BRANCH_TERMINAL, compound);
		ReadHandler<TblCollectionPayment> collectionPaymentHandler = new ReadHandler<>();
		ReadResponse<TblCollectionPayment> collectionPaymentResponse = collectionPaymentHandler.execute(collectionPaymentAction, context, session, transactionTag);

		BigDecimal collectionPaymentTotal = BigDecimal.ZERO;
		ArrayList<TblCollectionPayment> collectionPayments = collectionPaymentResponse.getData();
		for(TblCollectionPayment payment : collectionPayments) {
			// Collection payments are added into the same map, so each pair ends up holding its
			// sale total plus its collection total.
			TerminalPaymentMethodPair pair = new TerminalPaymentMethodPair(payment.getTblCollection().getTblTerminal(), payment.getTblPaymentMethod());

			//Update payment map
			BigDecimal value = paymentMap.get(pair);
			if(value == null)
				value = BigDecimal.ZERO;
			
			collectionPaymentTotal = collectionPaymentTotal.add(payment.getAmount(), NumberUtil.getMathContext());
			value = value.add(payment.getAmount(), NumberUtil.getMathContext());
			paymentMap.put(pair, value);
		}
		logger.debug(methodName, new StringBuilder().append("(").append(context.getUserName()).append("-")
				.append(transactionTag).append(") ").append("paymentMap after collection : ").append(paymentMap.toString()).toString());

		//Check whether all payment methods are mentioned in actual collections
		int cashComponents = 0;
		// Every terminal and method that received any payment needs at least one matching actual
		// collection, and the error names the first pair found without one. Cash pairs are counted
		// by exact name so the entry count check below can leave them out.
		for(TerminalPaymentMethodPair pair : paymentMap.keySet()) {
			//Find corresponding actual collection for the pair
			boolean checkPairResult = checkWhetherPairInActualCollection(pair, settlementActualCollections);
			if(!checkPairResult) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "paymentButNoSettlementForPayment") 
						+ "<b>" + pair.getTblPaymentMethod().getName() + ", " + pair.getTblTerminal().getName() + "</b>");
			}
			//Find number of Cash components
			if(pair.getTblPaymentMethod().getName().equals("Cash"))
				cashComponents++;
		}

		//Check whether each active terminal in branch has a cash settlement actual collection
		//Also check whether total of all settlement actual collection equals to total of all payments
		//Also check whether each settlement actual collection equals to corresponding payment
		BigDecimal actualCollectionTotal = BigDecimal.ZERO;
		// Net actual collection per terminal and method, matched against paymentMap below.
		Map<TerminalPaymentMethodPair, BigDecimal> settlementActualCollectionMap = new HashMap<>();
		ArrayList<TblTerminal> cashTblTerminals = new ArrayList<>();
		ArrayList<TblSettlementActualCollection> sacs = new ArrayList<>();

		//Reject duplicate settlement actual collections
		//Also set up hashmap for settlement-actual collection
		int settlementActualCollectionSize = 0;
		// One pass rejects duplicates, builds the net map and total, lists the terminals that have
		// Cash entries, and counts the non-Cash entries.
		for(Iterator<TblSettlementActualCollection> it = settlementActualCollections.iterator() ; it.hasNext() ; ) {
			TblSettlementActualCollection sac = it.next();

			TerminalPaymentMethodPair pair = new TerminalPaymentMethodPair(sac.getTblTerminal(), sac.getTblPaymentMethod());

			// Duplicates are found with List.contains, so only children that are equal entities
			// are rejected; two distinct entities for the same pair are summed instead.
			if(sacs.contains(sac)) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "actualCollectionForSamePaymentMethod"));
			}
			sacs.add(sac);

			//Update settlement actual collection map
			BigDecimal value = settlementActualCollectionMap.get(pair);
			if(value == null)
				value = BigDecimal.ZERO;

			BigDecimal amount = sac.getEndAmount();
			amount = amount.subtract(sac.getStartAmount(), NumberUtil.getMathContext());
			// Here the adjustment is subtracted: end 125, start 0, adjustment 5 gives a net 120,
			// and that is compared with payments.
			amount = amount.subtract(sac.getAdjustmentAmount(), NumberUtil.getMathContext());
			actualCollectionTotal = actualCollectionTotal.add(amount, NumberUtil.getMathContext());			
			value = value.add(amount, NumberUtil.getMathContext());
			settlementActualCollectionMap.put(pair, value);

			//Create list of tblTerminals corresponding to cash payment methods
			if(sac.getTblPaymentMethod().getName().equals("Cash"))
				cashTblTerminals.add(sac.getTblTerminal());

			// Non-Cash entries must number exactly as many as the non-Cash payment pairs. Since
			// every payment pair was already shown to have an entry, a non-Cash entry with no
			// payments behind it makes this count too large.
			if(!sac.getTblPaymentMethod().getName().equals("Cash"))
				settlementActualCollectionSize++;
		}

		//Check whether the number of non cash settlement actual collection entries equals number of total non cash payment components
		if(settlementActualCollectionSize != (paymentMap.size() - cashComponents))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "numberOfActualCollectionEntriesDoesnt"));

		//Check that all active terminals in branch have a corresponding cash settlement actual collection
		for(Iterator<TblTerminal> it = tblSettlement.getTblBranch().getTblTerminals().iterator() ; it.hasNext() ; ) {
			TblTerminal tblTerminal = it.next();
			// Every active terminal of the branch needs a Cash entry, even when it took no cash
			// that day; inactive terminals are skipped.
			if(tblTerminal.isActive() && !cashTblTerminals.contains(tblTerminal))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "noCashSettlementActualCollectionFor") 
						+ "<b>" + tblTerminal.getName() + "</b>");
		}

		// The full net map is logged before the totals are compared, so a failed check below still
		// leaves it in the debug log.
		logger.debug(methodName, new StringBuilder().append("(").append(context.getUserName()).append("-")
				.append(transactionTag).append(") ").append("settlementActualCollectionMap : ").append(settlementActualCollectionMap.toString()).toString());

		//check whether actual collection total is equal to sale payment total plus collection payment total
		if(!NumberUtil.bigDecimalEquals(actualCollectionTotal, salePaymentTotal.add(collectionPaymentTotal, NumberUtil.getMathContext())))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "totalActualCollectionNotEqualsTo") + 
					actualCollectionTotal + ", " + salePaymentTotal + ", " + collectionPaymentTotal);

		//Check whether actual collection totals equal to corresponding total payments
		for(Iterator<TerminalPaymentMethodPair> it = paymentMap.keySet().iterator() ; it.hasNext() ; ) {
			TerminalPaymentMethodPair pair = it.next();
			BigDecimal payment = paymentMap.get(pair);	
			// A pair with payments but no net entry counts as zero, although the presence check
			// above has already required an entry.
			BigDecimal actualCollection = settlementActualCollectionMap.get(pair);
			if(actualCollection == null)
				actualCollection = BigDecimal.ZERO;

			// Each pair's payments must equal its net collection. For example, Cash sales of 100
			// plus collections of 20 require Cash entries for that terminal netting 120, and the
			// message shows both figures.
			if(!NumberUtil.bigDecimalEquals(payment, actualCollection))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "actualCollectionForPaymentMethodAnd")  + "<b>" + 
						pair.getTblPaymentMethod().getName() + ", " + pair.getTblTerminal().getName() + "</b>" + " : " + actualCollection + " " + 
						GazelleMessages.getInstance().getCRUDValidatorMessage(context, "notEqualsToTotalPayments") + payment);
		}

		logger.exitMethod(methodName);		
	}

	/**
	 * Linear scan that reports whether any actual collection has the pair's terminal and payment
	 * method, both compared with equals; an empty list gives false.
	 */
	boolean checkWhetherPairInActualCollection(TerminalPaymentMethodPair pair, List<TblSettlementActualCollection> settlementActualCollections) {
		final String methodName = "checkWhetherPairInActualCollection";
		logger.enterMethod(methodName, pair, settlementActualCollections);

		for(Iterator<TblSettlementActualCollection> it = settlementActualCollections.iterator() ; it.hasNext() ; ) {
			TblSettlementActualCollection sac = it.next();
			if(sac.getTblTerminal().equals(pair.getTblTerminal()) && sac.getTblPaymentMethod().equals(pair.getTblPaymentMethod())) {
				logger.exitMethod(methodName, Boolean.valueOf(true));
				return true;
			}
		}
		logger.exitMethod(methodName, Boolean.valueOf(false));
		return false;
	}

	/**
	 * Settlements cannot be changed once created: any update is rejected, and because the throw
	 * comes first no exit trace is logged.
	 */
	@Override
	public void validateUpdateAction(Update<TblSettlement> updateAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		final String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, updateAction, context, session, transactionTag);

		throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "updatingSettlementNotAllowed"));
	}

	/**
	 * Deletes pass with no checks, only an enter and exit trace.
	 */
	@Override
	public void validateDeleteAction(Delete<TblSettlement> deleteAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		final String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, deleteAction, context, session, transactionTag);
		logger.exitMethod(methodName);
	}

	/**
	 * Reads pass with no checks, only an enter and exit trace.
	 */
	@Override
	public void validateReadAction(Read<TblSettlement> readAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		final String methodName = "validateReadAction";
		logger.enterMethod(methodName, readAction, context, session, transactionTag);
		logger.exitMethod(methodName);
	}
}
