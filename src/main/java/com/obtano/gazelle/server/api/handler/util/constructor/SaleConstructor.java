/*
 * Turns a sale entity into an ordered map of plain values and hands each related staff, customer,
 * terminal, branch, item and payment record to that type's own singleton constructor. Scalar
 * fields are always written, but each related part is added under its key only when shouldProcess
 * accepts it, so consumers must treat those keys as optional. The branch entity has its terminal
 * set cleared before it is passed on, and that change stays on the entity after the call.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class SaleConstructor.
 */
public class SaleConstructor extends BaseConstructor<TblSale> {

	/** The instance. */
	private static SaleConstructor INSTANCE = null;

	/**
	 * Instantiates a new sale constructor.
	 */
	private SaleConstructor() {
		// private constructor
	}

	/**
	 * Gets the single instance of SaleConstructor.
	 *
	 * @return single instance of SaleConstructor
	 */
	public static SaleConstructor getInstance() {

		// The instance is created on the first call and the same one is returned afterwards; the
		// private constructor leaves no other way to obtain one.
		if (INSTANCE == null) {
			INSTANCE = new SaleConstructor();
		}

		return INSTANCE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obtano.gazelle.server.api.handler.util.constructor.BaseConstructor#buildDAO
	 * (java.lang.Object)
	 */
	@Override
	public Map<String, Object> buildDAO(TblSale object) {
		// A LinkedHashMap keeps keys in insertion order, so the output lists fields in the order
		// they are put below. Tax, amount and total payment amount must be non-null because
		// toString is called on each.
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		resultMap.put("saleid", object.getSaleId());
		resultMap.put("receiptno", object.getReceiptNo());
		resultMap.put("tax", object.getTax().toString());
		resultMap.put("amount", object.getAmount().toString());
		resultMap.put("totalpaymentamount",
				object.getTotalPaymentAmount().toString());
		resultMap.put("collected", object.isCollected());
		resultMap.put("unitsellinclusivetax", object.isUnitSellInclusiveTax());
		resultMap.put("datetime", object.getDateTime().getTime());

		TblStaff tblStaff = object.getTblStaff();
		if (shouldProcess(tblStaff)) {
			resultMap.put("staff",
					StaffConstructor.getInstance().buildDAO(tblStaff));
		}

		TblCustomer tblCustomer = object.getTblCustomer();
		if (shouldProcess(tblCustomer)) {
			resultMap.put("customer",
					CustomerConstructor.getInstance().buildDAO(tblCustomer));
		}

		TblTerminal tblTerminal = object.getTblTerminal();
		if (shouldProcess(tblTerminal)) {
			resultMap.put("terminal",
					TerminalConstructor.getInstance().buildDAO(tblTerminal));
		}

		TblBranch tblBranch = object.getTblBranch();
		// The terminal set is cleared on the entity itself, so the branch map is built from a
		// branch whose terminal set is null; the sale's terminal is already written separately
		// above.
		tblBranch.setTblTerminals(null);
		if (shouldProcess(tblBranch)) {
			resultMap.put("branch",
					BranchConstructor.getInstance().buildDAO(tblBranch));
		}

		Set<TblSaleItem> tblSaleItems = object.getTblSaleItems();
		if (shouldProcess(tblSaleItems)) {
			// The set is copied into a list in the set's iteration order, because buildDAOList is
			// given a list; the payments below follow the same pattern.
			List<TblSaleItem> tblSaleItemList = new ArrayList<TblSaleItem>();
			for (TblSaleItem tblSaleItem : tblSaleItems) {

				tblSaleItemList.add(tblSaleItem);
			}
			resultMap.put("saleitems", SaleItemConstructor.getInstance()
					.buildDAOList(tblSaleItemList));
		}

		Set<TblSalePayment> tblSalePayments = object.getTblSalePayments();
		if (shouldProcess(tblSalePayments)) {
			List<TblSalePayment> tblSalePaymentList = new ArrayList<TblSalePayment>();
			for (TblSalePayment tblSalePayment : tblSalePayments) {
				tblSalePaymentList.add(tblSalePayment);
			}
			resultMap.put("salepayments", SalePaymentConstructor.getInstance()
					.buildDAOList(tblSalePaymentList));
		}

		return resultMap;
	}
}
