/*
 * Each method wraps a FunctionType and its arguments in a Function, with the result type given by
 * the generic parameter. The arguments go into a raw ArrayList and are told apart only by their
 * position in it. Changing the order here therefore changes what ends up at each index. Nothing is
 * checked for null, so a null argument goes into the list as it is.
 */
package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class FunctionConstructor {

	/**
	 * The list holds the item, then the branch, then the profit/loss flag boxed as a Boolean; this
	 * Function's result type is String.
	 */
	public static Function<String> getStockFlowReportunction(TblItem tblItem, TblBranch tblBranch, boolean profitLoss) {
		ArrayList param = new ArrayList();
		param.add(tblItem);
		param.add(tblBranch);
		param.add(profitLoss);
		Function<String> function = new Function<String>(Function.FunctionType.STOCKFLOWREPORT, param);
		return function;
	}

	/**
	 * OFFLINESALE is sent with an empty argument list and an Integer result.
	 */
	public static Function<Integer> getOfflineSaleFunction() {
		ArrayList param = new ArrayList();
		Function<Integer> function = new Function<Integer>(Function.FunctionType.OFFLINESALE, param);
		return function;
	}

	public static Function<Boolean> getDeleteItemFunction(TblItem tblItem) {
		ArrayList param = new ArrayList();
		param.add(tblItem);
		Function<Boolean> function = new Function<Boolean>(Function.FunctionType.DELETEITEM, param);
		return function;
	}

	/**
	 * The branch comes first and the date second, which is the reverse of
	 * getSettlementForDateFunction and getCalculateTaxFunction.
	 */
	public static Function<BigDecimal> getDaySaleFunction(TblBranch tblBranch, Date date) {
		ArrayList param = new ArrayList();
		param.add(tblBranch);
		param.add(date);
		Function<BigDecimal> function = new Function<BigDecimal>(Function.FunctionType.DAYSALE, param);
		return function;
	}

	/**
	 * This matches getDaySaleFunction in shape, but index 0 holds a terminal instead of a branch.
	 */
	public static Function<BigDecimal> getDayPaymentFunction(TblTerminal tblTerminal, Date date) {
		ArrayList param = new ArrayList();
		param.add(tblTerminal);
		param.add(date);
		Function<BigDecimal> function = new Function<BigDecimal>(Function.FunctionType.DAYPAYMENT, param);
		return function;
	}

	/**
	 * The taxable flag is a Boolean object, so null can be passed and stored in the list.
	 */
	public static Function<BigDecimal> getMinimumSellingPriceFunction(TblItem tblItem, TblBranch tblBranch,
			Boolean taxable) {
		ArrayList param = new ArrayList();
		param.add(tblItem);
		param.add(tblBranch);
		param.add(taxable);
		Function<BigDecimal> function = new Function<BigDecimal>(Function.FunctionType.MINIMUMSELLINGPRICE, param);
		return function;
	}

	/**
	 * The type string sits at index 0 and an object of any class at index 1; the contents of obj
	 * are not checked here.
	 */
	public static Function<BigDecimal> getCheckValueFunction(String type, Object obj) {
		ArrayList param = new ArrayList();
		param.add(type);
		param.add(obj);
		Function<BigDecimal> function = new Function<BigDecimal>(Function.FunctionType.CHECKVALUE, param);
		return function;
	}

	/**
	 * The date comes first and the branch second.
	 */
	public static Function<TblSettlement> getSettlementForDateFunction(Date date, TblBranch tblBranch) {
		ArrayList param = new ArrayList();
		param.add(date);
		param.add(tblBranch);
		Function<TblSettlement> function = new Function<TblSettlement>(Function.FunctionType.SETTLEMENTFORDATE, param);
		return function;
	}

	/**
	 * This uses the same date-then-branch order as getSettlementForDateFunction but returns a
	 * Double.
	 */
	public static Function<Double> getCalculateTaxFunction(Date date, TblBranch tblBranch) {
		ArrayList param = new ArrayList();
		param.add(date);
		param.add(tblBranch);
		Function<Double> function = new Function<Double>(Function.FunctionType.CALCULATETAX, param);
		return function;
	}

	/**
	 * The source item sits at index 0 and the destination item at index 1; swapping them swaps the
	 * roles of the two items.
	 */
	public static Function<Boolean> getMergeItemFunction(TblItem sourceTblItem, TblItem destinationTblItem) {
		ArrayList param = new ArrayList();
		param.add(sourceTblItem);
		param.add(destinationTblItem);
		Function<Boolean> function = new Function<Boolean>(Function.FunctionType.MERGEITEM, param);
		return function;
	}

	/**
	 * The whole list is added as a single element, so the parameter list always has size 1.
	 */
	public static Function<Boolean> getRecalculateSaleUnitCostFunction(ArrayList<TblSaleItem> tblSaleItems) {
		ArrayList param = new ArrayList();
		param.add(tblSaleItems);
		Function<Boolean> function = new Function<Boolean>(Function.FunctionType.RECALCULATESALEUNITCOST, param);
		return function;
	}

	/**
	 * As in getRecalculateSaleUnitCostFunction, the list of items is stored as the one element at
	 * index 0.
	 */
	public static Function<Boolean> getRecalculateStockQuantityFunction(ArrayList<TblItem> tblItems) {
		ArrayList param = new ArrayList();
		param.add(tblItems);
		Function<Boolean> function = new Function<Boolean>(Function.FunctionType.RECALCULATESTOCKQUANTITY, param);
		return function;
	}

	/**
	 * The flag is stored as a Boolean object, so null is not rejected here.
	 */
	public static Function<Boolean> getStaffClockInOutFunction(Boolean clockIn) {
		ArrayList param = new ArrayList();
		param.add(clockIn);
		Function<Boolean> function = new Function<Boolean>(Function.FunctionType.STAFFCLOCKINOUT, param);
		return function;
	}

	/**
	 * The customer is passed by its boxed Integer id rather than as an entity.
	 */
	public static Function<BigDecimal> getCustomerTotalSaleFunction(Integer customerId) {
		ArrayList param = new ArrayList();
		param.add(customerId);
		Function<BigDecimal> function = new Function<BigDecimal>(Function.FunctionType.CUSTOMERTOTALSALE, param);
		return function;
	}

	/**
	 * The terminal sits at index 0 and the branch at index 1, and the Function's result type is
	 * BigDecimal.
	 */
	public static Function<BigDecimal> getLastCashActivityFunction(TblTerminal tblTerminal, TblBranch tblBranch) {
		ArrayList param = new ArrayList();
		param.add(tblTerminal);
		param.add(tblBranch);
		Function<BigDecimal> function = new Function<BigDecimal>(Function.FunctionType.LASTCASHACTIVITY, param);
		return function;
	}
}
