/*
 * Turns the parameters of an HTTP request into a new sale with its line items and payments, then
 * saves them as one nested create action. setupCreate must run first. It resets the instance state
 * and resolves branch, terminal, staff and customer, either from request ids or from context
 * defaults. It then reads the numbered saleitem_N_ and salepayment_N_ parameter groups, loading
 * each item, discount and payment method through ReadHandler in the given session and accumulating
 * the sales, tax and payment totals in fields. doCreate builds the sale from those fields, links
 * every item and payment to it, nests their creates under the sale create, runs it through
 * APIHelper and returns the generated sale id.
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
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.EntityUtil;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

public class SaleCreator extends BaseCreator
{
	/**
	 * Holds -1 after setupCreate and the database id of the stored sale once doCreate has run.
	 */
	int saleId;
	String note;
	Date dateTime;
	String receiptNo;
	TblStaff tblStaff;
	TblBranch tblBranch;
	TblTerminal tblTerminal;
	TblCustomer tblCustomer;
	
	Map<Integer, TblDiscount> tblDiscounts = new HashMap<>();
	ArrayList<TblSaleItem> tblSaleItems = new ArrayList<TblSaleItem>();
	ArrayList<TblSalePayment> tblSalePayments = new ArrayList<TblSalePayment>();
	
	/**
	 * Taken from the branch's country, so the sale records the rate in force when it was set up
	 * rather than when it is saved.
	 */
	Double exchangeRate;
	BigDecimal taxAmount;
	BigDecimal shippingHandlingAmount;
	BigDecimal salesTotalAmount;
	/**
	 * Both payment totals add up the same payment amounts, so after setupCreate they are equal.
	 */
	BigDecimal totalSalesPaymentAmount;
	BigDecimal totalPaymentAmount;
	BigDecimal roundingAmount;
	/**
	 * Reset to true in setupCreate and never changed here, so every sale is stored as fully
	 * collected.
	 */
	boolean collectedAll;
	boolean unitSellInclusiveTax;
	
	public SaleCreator(String tenant, GazelleContext gazelleContext, HttpServlet servlet, HttpServletRequest servletRequest)
	{
		super(tenant, gazelleContext, servlet, servletRequest);
	}

	@Override
	public void setupCreate(Session session, String transactionTag) throws GazelleException
	{
		// Every field is reset here because the list initialisers above run only once per
		// instance; without this, a second setupCreate would append to the previous sale's items
		// and payments and carry its totals forward.
		this.saleId = -1;
		
		this.tblCustomer = null;
		this.tblStaff = null;
		this.tblBranch = null;
		this.tblTerminal = null;
		this.tblSaleItems = new ArrayList<TblSaleItem>();
		this.tblSalePayments = new ArrayList<TblSalePayment>();
		this.taxAmount = BigDecimal.ZERO;
		this.shippingHandlingAmount = BigDecimal.ZERO;
		this.salesTotalAmount = BigDecimal.ZERO;
		this.totalSalesPaymentAmount = BigDecimal.ZERO;
		this.totalPaymentAmount = BigDecimal.ZERO;
		this.roundingAmount = BigDecimal.ZERO;
		this.note = "";
		this.collectedAll = true;
		
		if (servletRequest.getParameter("datetime") != null)
		{
			// Read as epoch milliseconds through the Date(long) constructor; a non-numeric value
			// throws NumberFormatException.
			Long dateTimeArg = Long.parseLong(servletRequest.getParameter("datetime"));
			this.dateTime = new Date(dateTimeArg);
		}
		else
			this.dateTime = new Date();
		
		this.receiptNo = servletRequest.getParameter("receiptno");
		if (this.receiptNo == null)
			this.receiptNo = "-AUTO-";
		
		// find branch
		if (servletRequest.getParameter("branchid") != null)
		{
			// An unknown branch id is rejected. The terminal lookup below searches only this
			// branch's terminals, so the branch must be resolved first.
			int branchId = Integer.parseInt(servletRequest.getParameter("branchid"));
			for (TblBranch branch : gazelleContext.getTblBranches())
			{
				if (branch.getBranchId() == branchId)
				{
					this.tblBranch = branch;
					break;
				}
			}
			if (this.tblBranch == null)
				throw new GazelleException("Invalid Branch");
		}
		else
			this.tblBranch = gazelleContext.getTblBranch();
		
		// find terminal
		if (servletRequest.getParameter("terminalid") != null)
		{
			int terminalId = Integer.parseInt(servletRequest.getParameter("terminalid"));
			for (TblTerminal terminal : tblBranch.getTblTerminals())
			{
				if (terminal.getTerminalId() == terminalId)
				{
					this.tblTerminal = terminal;
					break;
				}
			}
		}
		else
			this.tblTerminal = gazelleContext.getTblTerminal();
		
		// find staff
		if (servletRequest.getParameter("staffid") != null)
		{
			int staffId = Integer.parseInt(servletRequest.getParameter("staffid"));
						
			Filter readStaffFilter = new IntegerFilter<>(Read.Field.STAFF_STAFFID, IntegerFilter.Qualifier.EQUALS, staffId);
			Read<TblStaff> readStaffAction = new Read<TblStaff>(Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD, readStaffFilter);
			APIHelper.setupGazelleAction(readStaffAction, super.tenant);
			ReadHandler<TblStaff> readStaffHandler = new ReadHandler<TblStaff>();
			ReadResponse<TblStaff> readStaffResponse = readStaffHandler.execute(readStaffAction, gazelleContext, session, transactionTag);
			// Only the first row of the read result is used for the staff member.
			this.tblStaff = readStaffResponse.getData().get(0);
		}
		else
			this.tblStaff = gazelleContext.getTblStaff();
		
		// find customer
		Filter readCustomerFilter = null;
		// Without a customerid the sale falls back to the customer found by a fixed email value.
		if (servletRequest.getParameter("customerid") != null)
		{
			int customerId = Integer.parseInt(servletRequest.getParameter("customerid"));
			readCustomerFilter = new IntegerFilter<>(Read.Field.CUSTOMER_CUSTOMERID, IntegerFilter.Qualifier.EQUALS, customerId);
		}
		else
		{
			readCustomerFilter = new StringFilter<>(Read.Field.CUSTOMER_EMAIL, StringFilter.Qualifier.EQUALS, "walkin@email.com");
		}
		
		Read<TblCustomer> readCustomerAction = new Read<TblCustomer>(Read.Query.CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD, readCustomerFilter);
		APIHelper.setupGazelleAction(readCustomerAction, super.tenant);
		ReadHandler<TblCustomer> readCustomerHandler = new ReadHandler<TblCustomer>();
		ReadResponse<TblCustomer> readCustomerResponse = readCustomerHandler.execute(readCustomerAction, gazelleContext, session, transactionTag);
		this.tblCustomer = readCustomerResponse.getData().get(0);
		
		// get flags
		unitSellInclusiveTax = tblBranch.isPriceIncludesTax();
		
		// set exchange rate
		this.exchangeRate = tblBranch.getTblCountry().getExchangeRate();
		
		// set note
		this.note = servletRequest.getParameter("note");
		if (this.note == null)
			this.note = "";
		
		// set exchange rate again
		this.exchangeRate = this.tblBranch.getTblCountry().getExchangeRate();
		
		// Tax comes from the request's unittax values unless autotax is "true" in any letter case,
		// in which case it is calculated per item from the branch tax rules.
		boolean manualTax = true;
		String autoTax = servletRequest.getParameter("autotax");
		if (autoTax != null && autoTax.equalsIgnoreCase("true"))
			manualTax = false;
		
		// add sale items
		for (int i = 1; i < Integer.MAX_VALUE; i++)
		{
			// Groups are read from index 1 upwards and stop at the first index without an itemid,
			// so sending 1, 2 and 4 adds only items 1 and 2.
			String paramPrefix = "saleitem_" + i + "_";
			String itemIdStr = servletRequest.getParameter(paramPrefix + "itemid");
			if (itemIdStr != null)
			{
				int itemId = Integer.parseInt(itemIdStr);
				
				Filter readItemFilter = new IntegerFilter<>(Read.Field.ITEM_ITEMID, IntegerFilter.Qualifier.EQUALS, itemId);
				Read<TblItem> readItemAction = new Read<TblItem>(Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK, readItemFilter);
				APIHelper.setupGazelleAction(readItemAction, super.tenant);
				ReadHandler<TblItem> readItemHandler = new ReadHandler<TblItem>();
				ReadResponse<TblItem> readItemResponse = readItemHandler.execute(readItemAction, gazelleContext, session, transactionTag);
				TblItem tblItem = readItemResponse.getData().get(0);
				
				// quantity and unitsell are required for every item group; a missing value throws
				// from parseInt or the BigDecimal constructor.
				int quantity = Integer.parseInt( servletRequest.getParameter(paramPrefix + "quantity") );
				boolean collected = true;
				BigDecimal unitTax = BigDecimal.ZERO;
				// Rounded to two places with HALF_UP, so "9.995" becomes 10.00.
				BigDecimal unitSell = new BigDecimal( servletRequest.getParameter(paramPrefix + "unitsell") ).setScale(2, RoundingMode.HALF_UP);
				if (manualTax)
					unitTax = new BigDecimal( servletRequest.getParameter(paramPrefix + "unittax") ).setScale(2, RoundingMode.HALF_UP);
				
				else if (tblItem.isTaxable())
				{
					// For a tax-exempt customer the stored tax is always zero. With tax-inclusive
					// branch pricing, the computed tax is first taken out of the price, so the
					// customer pays the net amount.
					if (tblCustomer != null && ! tblCustomer.isTaxable())
					{
						if (unitSellInclusiveTax)
						{
							unitTax = ItemUtil.getTax(unitSell, tblBranch, true, ItemUtil.getTaxCode(tblItem, tblBranch));
							unitSell = unitSell.subtract(unitTax, NumberUtil.getMathContext());
						}
						unitTax = BigDecimal.ZERO;
					}
					else
					{
						// For a taxed sale unitSell always ends up tax-inclusive. If getTax
						// returns 1.50 for an exclusive price of 10.00, unitSell becomes 11.50 and
						// unitTax 1.50. With inclusive pricing the price is left as entered and
						// only the tax part is computed.
						if (unitSellInclusiveTax)
						{
							unitTax = ItemUtil.getTax(unitSell, tblBranch, true, ItemUtil.getTaxCode(tblItem, tblBranch));
						}
						else
						{
							unitTax = ItemUtil.getTax(unitSell, tblBranch, false, ItemUtil.getTaxCode(tblItem, tblBranch));
							unitSell = unitSell.add(unitTax, NumberUtil.getMathContext());
						}
					}
				}
				
				String description = servletRequest.getParameter(paramPrefix + "description");
				if (description == null)
					description = "";
				
				// Because collected is always true here, the argument after unitSell is always 0.
				TblSaleItem tblSaleItem = new TblSaleItem(null, tblItem, description, quantity, unitSell, collected ? 0 : quantity, unitTax);
				tblSaleItems.add(tblSaleItem);
				tblSaleItem.setPrint(true);
				
				// increment totals
				this.salesTotalAmount = this.salesTotalAmount.add(tblSaleItem.getUnitSell().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
				this.taxAmount = this.taxAmount.add(tblSaleItem.getUnitTax().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
				
				// The discount is only attached to the sale item; it does not change unitSell or
				// the totals computed above.
				String discountIdStr = servletRequest.getParameter(paramPrefix + "discountid");
				if (discountIdStr != null)
				{
					int discountId = Integer.parseInt(discountIdStr);
					
					Filter readDiscountFilter = new IntegerFilter<>(Read.Field.DISCOUNT_DISCOUNTID, IntegerFilter.Qualifier.EQUALS, discountId);
					Read<TblDiscount> readDiscountAction = new Read<TblDiscount>(Read.Query.DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM_STOCK, readDiscountFilter);
					APIHelper.setupGazelleAction(readDiscountAction, super.tenant);
					ReadHandler<TblDiscount> readDiscountHandler = new ReadHandler<TblDiscount>();
					ReadResponse<TblDiscount> readDiscountResponse = readDiscountHandler.execute(readDiscountAction, gazelleContext, session, transactionTag);
					TblDiscount tblDiscount = readDiscountResponse.getData().get(0);
					
					tblSaleItem.setTblDiscount(tblDiscount);
				}
			}
			else
				break;
		}
		
		// add sale payments
		for (int i = 1; i < Integer.MAX_VALUE; i++)
		{
			// Payment groups follow the same numbering rule as items and stop at the first index
			// without a paymentmethodid.
			String paramPrefix = "salepayment_" + i + "_";
			String paymentMethodIdStr = servletRequest.getParameter(paramPrefix + "paymentmethodid");
			if (paymentMethodIdStr != null)
			{
				int paymentMethodId = Integer.parseInt(paymentMethodIdStr);
				
				Filter readPaymentMethodFilter = new IntegerFilter<>(Read.Field.PAYMENTMETHOD_PAYMENTMETHODID, IntegerFilter.Qualifier.EQUALS, paymentMethodId);
				Read<TblPaymentMethod> readPaymentMethodAction = new Read<TblPaymentMethod>(Read.Query.PAYMENTMETHOD_, readPaymentMethodFilter);
				APIHelper.setupGazelleAction(readPaymentMethodAction, super.tenant);
				ReadHandler<TblPaymentMethod> readPaymentMethodHandler = new ReadHandler<TblPaymentMethod>();
				ReadResponse<TblPaymentMethod> readPaymentMethodResponse = readPaymentMethodHandler.execute(readPaymentMethodAction, gazelleContext, session, transactionTag);
				TblPaymentMethod tblPaymentMethod = readPaymentMethodResponse.getData().get(0);
				
				// Unlike item prices, the payment amount is kept at the scale it was sent in,
				// without rounding.
				BigDecimal amount = new BigDecimal( servletRequest.getParameter(paramPrefix + "amount") );
				String reference = servletRequest.getParameter(paramPrefix + "reference");
				if (reference == null)
					reference = "N/A";
				
				TblSalePayment tblSalePayment = new TblSalePayment(null, tblPaymentMethod, amount, reference);
				// For a payment method named Cash in any letter case, the tendered amount is
				// rounded to two places and stored under key T in the payment's packed
				// information, so "20" is stored as "20.00".
				if (tblPaymentMethod.getName().equalsIgnoreCase("Cash"))
				{
					String tendered = servletRequest.getParameter(paramPrefix + "tendered");
					if (tendered != null)
					{
						HashMap<String,String> attrs = EntityUtil.unpackMKVP(tblSalePayment.getInformation());
						attrs.put("T", new BigDecimal(tendered).setScale(2, RoundingMode.HALF_UP).toString());
						tblSalePayment.setInformation( EntityUtil.packMKVP(attrs) );
					}
				}
						
				tblSalePayments.add(tblSalePayment);
				this.totalPaymentAmount = this.totalPaymentAmount.add(tblSalePayment.getAmount(), NumberUtil.getMathContext());
				this.totalSalesPaymentAmount = this.totalSalesPaymentAmount.add(tblSalePayment.getAmount(), NumberUtil.getMathContext());
			}
			else
				break;
		}
	}

	@Override
	public int doCreate () throws GazelleException
	{
		// Depends on setupCreate having filled every field. dateTime and receiptNo are each passed
		// twice, so both date slots and both receipt slots start with the same value.
		TblSale tblSale = new TblSale
			(
				tblTerminal, tblStaff, tblCustomer, tblBranch, 
				dateTime, dateTime, 
				receiptNo, false, 
				receiptNo, 
				taxAmount, shippingHandlingAmount, salesTotalAmount, totalSalesPaymentAmount, 
				unitSellInclusiveTax, collectedAll, 
				totalPaymentAmount, exchangeRate, roundingAmount
			);
		
		tblSale.setNote(note);
			
		Create<TblSale> createSaleAction = new Create<TblSale>(tblSale);
		
		// Items are linked back to the sale before their create is nested, so the saved rows can
		// reference the parent sale.
		if (! tblSaleItems.isEmpty())
		{
			for (TblSaleItem tblSaleItem : tblSaleItems)
				tblSaleItem.setTblSale(tblSale);
			
			Create<TblSaleItem> createSaleItemsAction = new Create<TblSaleItem>(tblSaleItems);
			createSaleAction.addCreate(createSaleItemsAction);
		}
		
		if (! tblSalePayments.isEmpty())
		{
			for (TblSalePayment tblSalePayment : tblSalePayments)
			{
				tblSalePayment.setTblSale(tblSale);
			}
		}
		
		// The totals are set again on the entity after construction, using the same values passed
		// to the constructor.
		tblSale.setTotalPaymentAmount(totalPaymentAmount);
		tblSale.setSalePaymentAmount(totalSalesPaymentAmount);
		
		// Unlike items, the payment create is nested even when the payment list is empty.
		Create<TblSalePayment> createSalePaymentAction = new Create<TblSalePayment>(tblSalePayments);
		createSaleAction.addCreate(createSalePaymentAction);
		
		// The sale, its items and its payments are submitted together as one nested action, and
		// the cast assumes APIHelper returns a CreateResponse for a create action.
		CreateResponse<TblSale> createResponse = (CreateResponse<TblSale>) APIHelper.execute(createSaleAction, super.servlet, super.servletRequest, super.tenant);
		TblSale resultTblSale = createResponse.getData().get(0);
		// The id comes from the first entity in the response and is kept in saleId as well as
		// returned.
		this.saleId = resultTblSale.getSaleId();
		
		return saleId;
	}
}
