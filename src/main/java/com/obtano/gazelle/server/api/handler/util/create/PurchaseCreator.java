/*
 * Builds a purchase with its line items from HTTP request parameters and saves it. setupCreate
 * must run first, since doCreate reads only the fields it fills. setupCreate resets those fields
 * and resolves the date, branch, staff, supplier and note. It then reads the numbered item
 * parameters and adds up cost and tax totals. doCreate builds the purchase, links each item to it,
 * and submits one create action that carries the items as a nested create, returning the new
 * purchase id.
 */
package com.obtano.gazelle.server.api.handler.util.create;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/**
 * Purchase CREATE util.
 *
 */
public class PurchaseCreator extends BaseCreator {
	int purchaseId;
	String note;

	Date dateTime;
	TblStaff tblStaff;
	TblBranch tblBranch;
	TblSupplier tblSupplier;
	ArrayList<TblPurchaseItem> tblPurchaseItems = new ArrayList<TblPurchaseItem>();
	Double exchangeRate;

	BigDecimal taxAmount;
	BigDecimal purchasesTotalAmount;
	BigDecimal roundingAmount;
	BigDecimal shippingHandling;
	BigDecimal roundingError;

	/**
	 * Constructor.
	 *
	 * @param tenant
	 *            The tenant/database id
	 * @param gazelleContext
	 *            The gazelle context
	 * @param servlet
	 *            The servlet
	 * @param servletRequest
	 *            The servlet request (will contain the parameters)
	 */
	public PurchaseCreator(String tenant, GazelleContext gazelleContext, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(tenant, gazelleContext, servlet, servletRequest);
	}

	/**
	 * Setup the creation.
	 *
	 * @param session
	 *            The session
	 * @param transactionTag
	 *            The transaction tag
	 *
	 * @throws GazelleException
	 */
	@Override
	public void setupCreate(Session session, String transactionTag) throws GazelleException {
		// Resets every per-request field so a reused creator carries no items or totals over from
		// an earlier call; purchaseId stays -1 until doCreate sets it.
		purchaseId = -1;
		tblSupplier = null;
		tblStaff = null;
		tblBranch = null;
		tblPurchaseItems = new ArrayList<TblPurchaseItem>();

		taxAmount = BigDecimal.ZERO;
		purchasesTotalAmount = BigDecimal.ZERO;
		roundingAmount = BigDecimal.ZERO;
		shippingHandling = BigDecimal.ZERO;
		roundingError = BigDecimal.ZERO;

		// Datetime
		if (servletRequest.getParameter("datetime") != null) {
			// The datetime parameter is taken as milliseconds since the epoch; a non-numeric value
			// makes parseLong throw NumberFormatException.
			Long dateTimeArg = Long.parseLong(servletRequest.getParameter("datetime"));
			dateTime = new Date(dateTimeArg);
		}
		else {
			dateTime = new Date();
		}

		// Branch
		if (servletRequest.getParameter("branchid") != null) {
			int branchId = Integer.parseInt(servletRequest.getParameter("branchid"));

			// Use it if available (it's already pre-loaded)
			for (TblBranch candidateBranch : gazelleContext.getTblBranches()) {
				if (candidateBranch.getBranchId() == branchId) {
					tblBranch = candidateBranch;
					break;
				}
			}
		}
		else {
			tblBranch = gazelleContext.getTblBranch();
		}

		// Staff
		if (servletRequest.getParameter("staffid") != null) {
			int staffId = Integer.parseInt(servletRequest.getParameter("staffid"));

			Filter readStaffFilter = new IntegerFilter<Read.Field>(Read.Field.STAFF_STAFFID, IntegerFilter.Qualifier.EQUALS, staffId);
			Read<TblStaff> readStaffAction = new Read<TblStaff>(Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD, readStaffFilter);

			APIHelper.setupGazelleAction(readStaffAction, tenant);

			ReadHandler<TblStaff> readStaffHandler = new ReadHandler<TblStaff>();
			ReadResponse<TblStaff> readStaffResponse = readStaffHandler.execute(readStaffAction, gazelleContext, session, transactionTag);

			// Takes the first row of the result read through the given session and transaction
			// tag, filtered by equality on staff id.
			tblStaff = readStaffResponse.getData().get(0);
		}
		else {
			tblStaff = gazelleContext.getTblStaff();
		}

		// Supplier ID
		Filter readSupplierFilter = null;
		if (servletRequest.getParameter("supplierid") != null) {
			int supplierId = Integer.parseInt(servletRequest.getParameter("supplierid"));
			readSupplierFilter = new IntegerFilter<Read.Field>(Read.Field.SUPPLIER_SUPPLIERID, IntegerFilter.Qualifier.EQUALS, supplierId);
		}
		else {
			// Without a supplierid the purchase goes to the supplier whose name equals "(Stock
			// Adjustment)", which pairs with the "ADJUSTMENT" invoice default in doCreate.
			readSupplierFilter = new StringFilter<Read.Field>(Read.Field.SUPPLIER_NAME, StringFilter.Qualifier.EQUALS, "(Stock Adjustment)");
		}

		// Supplier
		Read<TblSupplier> readSupplierAction = new Read<TblSupplier>(Read.Query.SUPPLIER_BRANCH_COUNTRY, readSupplierFilter);

		APIHelper.setupGazelleAction(readSupplierAction, tenant);

		ReadHandler<TblSupplier> readSupplierHandler = new ReadHandler<TblSupplier>();
		ReadResponse<TblSupplier> readSupplierResponse = readSupplierHandler.execute(readSupplierAction, gazelleContext, session, transactionTag);

		tblSupplier = readSupplierResponse.getData().get(0);

		// Note
		note = servletRequest.getParameter("note");
		if (note == null) {
			note = "";
		}

		// Holds the branch country's rate in the field; the rate doCreate passes to the purchase
		// comes from the supplier's country instead.
		exchangeRate = tblBranch.getTblCountry().getExchangeRate();

		// Grab all the purchase items.
		int itemNum = 1;
		// Items arrive as purchaseitem_1_itemid, purchaseitem_2_itemid and so on, each with
		// matching _quantity, _unitcost and _unittax parameters. The loop stops at the first
		// number whose itemid is absent, so if items 1 and 3 are sent, only item 1 is read.
		while (itemNum < Integer.MAX_VALUE) {
			String parameterPrefix = "purchaseitem_" + itemNum + "_";

			String parameterItemId = parameterPrefix + "itemid";

			String itemIdArg = servletRequest.getParameter(parameterItemId);

			if (itemIdArg == null) {
				break;
			}

			// Grab the TblItem
			int itemId = Integer.parseInt(itemIdArg);
			Filter readItemFilter = new IntegerFilter<Read.Field>(Read.Field.ITEM_ITEMID, IntegerFilter.Qualifier.EQUALS, itemId);
			Read<TblItem> readItemAction = new Read<TblItem>(Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK, readItemFilter);

			APIHelper.setupGazelleAction(readItemAction, tenant);

			ReadHandler<TblItem> readItemHandler = new ReadHandler<TblItem>();
			ReadResponse<TblItem> readItemResponse = readItemHandler.execute(readItemAction, gazelleContext, session, transactionTag);

			TblItem tblItem = readItemResponse.getData().get(0);

			// Quantity is required for each item; parseInt on a missing or non-numeric value
			// throws NumberFormatException.
			int quantity = Integer.parseInt(servletRequest.getParameter(parameterPrefix + "quantity"));

			BigDecimal unitCost = BigDecimal.ZERO;

			String unitCostString = servletRequest.getParameter(parameterPrefix + "unitcost");
			if (unitCostString != null) {
				// A supplied cost is rounded half up to two decimals, so 2.345 becomes 2.35;
				// without one, the cost comes from ItemUtil.getCostPrice for this branch.
				unitCost = new BigDecimal(unitCostString).setScale(2, RoundingMode.HALF_UP);
			}
			else {
				unitCost = ItemUtil.getCostPrice(tblItem, tblBranch, gazelleContext);
			}

			// Unit tax stays zero when the unittax parameter is omitted.
			BigDecimal unitTax = BigDecimal.ZERO;

			String unitTaxString = servletRequest.getParameter(parameterPrefix + "unittax");
			if (unitTaxString != null) {
				unitTax = new BigDecimal(unitTaxString).setScale(2, RoundingMode.HALF_UP);
			}

			// The purchase reference is null here; doCreate sets it on each item once the purchase
			// object exists.
			TblPurchaseItem tblPurchaseItem = new TblPurchaseItem(null, // PurchaseID
					tblItem, unitCost, quantity, unitTax);
			tblPurchaseItems.add(tblPurchaseItem);

			// Purchase total
			purchasesTotalAmount = purchasesTotalAmount.add(tblPurchaseItem.getUnitCost().multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());

			// Like the cost total above, the tax total grows by unit amount times quantity under
			// the shared math context; 2 units at 3.50 cost and 0.35 tax add 7.00 and 0.70.
			taxAmount = taxAmount.add(tblPurchaseItem.getUnitTax().multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());

			itemNum++;
		}

		// Grab the amount, if set
		String amountArg = servletRequest.getParameter("amount");

		if (amountArg != null) {
			// An explicit amount replaces the summed item cost rather than adding to it; the tax
			// and roundingerror parameters below override the same way.
			purchasesTotalAmount = new BigDecimal(amountArg).setScale(2, RoundingMode.HALF_UP);
		}

		// Grab the tax, if set
		String taxArg = servletRequest.getParameter("tax");

		if (taxArg != null) {
			taxAmount = new BigDecimal(taxArg).setScale(2, RoundingMode.HALF_UP);
		}

		// Grab the rounding error, if set
		String roundingErrorArg = servletRequest.getParameter("roundingerror");

		if (roundingErrorArg != null) {
			roundingError = new BigDecimal(roundingErrorArg).setScale(2, RoundingMode.HALF_UP);
		}
	}

	/**
	 * Execute the creation.
	 *
	 * @throws GazelleException
	 */
	@Override
	public int doCreate() throws GazelleException {


		String invoiceNo = servletRequest.getParameter("invoiceno");

		// An absent or empty invoice number becomes "ADJUSTMENT".
		if (invoiceNo == null || invoiceNo.isEmpty()) {
			invoiceNo = "ADJUSTMENT";
		}

		Double exchangeRate = tblSupplier.getTblCountry().getExchangeRate();

		// The purchase is recorded as complete with nothing paid, which is why the unpaid amount
		// is then set to the full total; shippingHandling is the zero set in setupCreate, since no
		// parameter fills it.
		TblPurchase tblPurchase = new TblPurchase(tblStaff, tblSupplier, tblBranch, invoiceNo, dateTime,
				purchasesTotalAmount, taxAmount, true /* PurchaseComplete */, BigDecimal.ZERO /* PaidAmount */,
				shippingHandling, roundingError, exchangeRate.doubleValue());

		tblPurchase.setUnpaidAmount(purchasesTotalAmount);
		tblPurchase.setNote(note);

		Create<TblPurchase> createPurchaseAction = new Create<TblPurchase>(tblPurchase);

		// Add Purchase Items
		if (!tblPurchaseItems.isEmpty()) {
			for (TblPurchaseItem tblPurchaseItem : tblPurchaseItems) {
				tblPurchaseItem.setTblPurchase(tblPurchase);
			}
			Create<TblPurchaseItem> createPurchaseItemsAction = new Create<TblPurchaseItem>(tblPurchaseItems);
			createPurchaseAction.addCreate(createPurchaseItemsAction);
		}

		// Execute
		CreateResponse<TblPurchase> createResponse = APIHelper.execute(createPurchaseAction, servlet, servletRequest, tenant);

		// The first row of the response is the saved purchase carrying its generated id, which is
		// also kept in the purchaseId field.
		TblPurchase resultTblPurchase = createResponse.getData().get(0);

		// Update PurchaseID
		purchaseId = resultTblPurchase.getPurchaseId();

		return purchaseId;
	}
}
