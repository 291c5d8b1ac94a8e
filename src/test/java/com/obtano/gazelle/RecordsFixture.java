/*
 * Builds and loads the records that the sale and read tests need, on top of an RpcTest.Client and
 * the GazelleContext it gave at construction. Reads go through client.execute with one equality
 * filter and take the first row. Writes go through Behind.create, Behind.delete and
 * Behind.transaction with that context. item() writes an item and its stock in one Create, sets
 * its quantity and running sums in a second transaction, then reads the item back. sale() only
 * builds a Create, so each test decides whether to send it through the dispatcher or through
 * Behind.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblCashActivity;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

/** Records the sale and read tests make for themselves: items with stock at the session's branch, sales, loads by id. */
public class RecordsFixture {
	/**
	 * Dispatcher side: every read here and in the tests goes through client.execute, so it passes
	 * the server's handlers.
	 */
	final RpcTest.Client client;
	/**
	 * Taken once, at construction, from client.context(); branch, terminal, staff and staff group
	 * of every record built here come from it.
	 */
	final GazelleContext c;

	RecordsFixture(RpcTest.Client client) {
		this.client = client;
		this.c = client.context();
	}

	/** One record as the client gets it through the dispatcher. */
	<E extends Serializable> E read(Read.Query query, Read.Field idField, int id) throws Exception {
		// get(0) throws IndexOutOfBoundsException when nothing matches; when several rows match,
		// the first one returned wins.
		return client.execute(new Read<E>(query, new IntegerFilter<Read.Field>(idField, IntegerFilter.Qualifier.EQUALS, id))).getData().get(0);
	}

	<E extends Serializable> E read(Read.Query query, Read.Field field, String value) throws Exception {
		// Same as the id read but with string equality, which the tests use for settings looked up
		// by key.
		return client.execute(new Read<E>(query, new StringFilter<Read.Field>(field, StringFilter.Qualifier.EQUALS, value))).getData().get(0);
	}

	@SuppressWarnings("unchecked")
	<E> E get(Class<E> type, Serializable id) throws Exception {
		// Loads inside its own transaction and initializes the entity, so its fields can still be
		// read once the transaction is over; the cast is unchecked, so type must match the stored
		// class.
		return Behind.transaction(c, (s, t) -> {
			E e = (E) s.get(type, id);
			org.hibernate.Hibernate.initialize(e);
			return e;
		});
	}

	/**
	 * An item with a stock at the session's branch (the item quota validator is the licence's). Stock is created empty;
	 * quantity and running cost are then set as a goods receipt of quantity at cost would leave them.
	 */
	TblItem item(String price, String cost, int quantity, int minimumQty) throws Exception {
		TblItem item = new TblItem();
		// The random eight-character suffix keeps item names unique across runs; ringUpSale finds
		// its audit row by this name.
		item.setName("R1 " + UUID.randomUUID().toString().substring(0, 8));
		item.setBarcode("-AUTO-");
		// Class and brand-supplier with id 1 must already exist in the database the client works
		// on.
		item.setTblClass(get(TblClass.class, 1));
		item.setTblBrandTblSupplier(get(TblBrandTblSupplier.class, 1));
		item.setBaseSellingPrice(new BigDecimal(price));
		item.setBaseCostPrice(new BigDecimal(cost));
		item.setActive(true);
		item.setTrackProfit(true);
		// The item gets exactly one stock, at the session's branch; the transaction below and
		// stock() both take the first element of this set.
		item.setTblStocks(new HashSet<TblStock>());
		TblStock stock = new TblStock();
		stock.setTblItem(item);
		stock.setTblBranch(c.getTblBranch());
		stock.setQuantity(0);
		stock.setMinimumQty(minimumQty);
		stock.setSellingPrice(new BigDecimal(price));
		item.getTblStocks().add(stock);
		Create<TblItem> create = new Create<TblItem>(item);
		// The stock is a child Create of the item's Create, so one Behind.create call writes both.
		create.addCreate(new Create<TblStock>(stock));
		Behind.create(c, create, false);
		// Sets the quantity and running sums directly instead of booking a receipt. Example:
		// quantity 10 at cost "4.00" gives RunningQtySum "10" and RunningUnitCostSum "40.00".
		Behind.transaction(c, (s, t) -> {
			TblItem i = (TblItem) s.get(TblItem.class, item.getItemId());
			i.setRunningQtySum(String.valueOf(quantity));
			// toPlainString keeps the scale of the product, so 4.00 × 10 is stored as "40.00" and
			// never in exponent form.
			i.setRunningUnitCostSum(new BigDecimal(cost).multiply(new BigDecimal(quantity)).toPlainString());
			// No save call follows: the changes are made on entities loaded in this session.
			i.getTblStocks().iterator().next().setQuantity(quantity);
			return null;
		});
		// Read back through the dispatcher, so the caller gets the stored item together with its
		// stock.
		return item(item.getItemId());
	}

	TblItem item(int id) throws Exception {
		return read(Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK, Read.Field.ITEM_ITEMID, id);
	}

	TblCustomer customer(int id) throws Exception {
		return read(Read.Query.CUSTOMER_, Read.Field.CUSTOMER_CUSTOMERID, id);
	}

	/** A customer of the session's group and country, with account and points balances (customer quota validator is the licence's). */
	TblCustomer customer(String account, String points) throws Exception {
		// Customer 1 serves as the template for country and group; the tests also use it as their
		// default buyer.
		TblCustomer walkIn = customer(1), customer = new TblCustomer();
		customer.setTblCountry(walkIn.getTblCountry());
		customer.setTblCustomerGroup(walkIn.getTblCustomerGroup());
		customer.setFirstName("R1");
		customer.setLastName("Customer");
		// A random address keeps each created customer distinct.
		customer.setEmail(UUID.randomUUID().toString().substring(0, 8) + "@r1.example");
		customer.setPassword("");
		customer.setAccount(new BigDecimal(account));
		customer.setPoints(new BigDecimal(points));
		customer.setActive(true);
		customer.setTaxable(true);
		customer.setDateTimeCreated(new Date());
		// The new customer is read back by its generated id, so the caller sees the stored account
		// and points balances.
		return customer(Behind.create(c, new Create<TblCustomer>(customer), false).getData().get(0).getCustomerId());
	}

	/** The last cash activity of the session's terminal, as CRUDHelper.createTblCashActivity finds it. */
	TblCashActivity lastCash() throws Exception {
		// Filters on the session's terminal, sorts by id newest first and keeps one row; the
		// result is null when the terminal has no cash activity yet, a case ringUpSale counts as
		// zero.
		Read<TblCashActivity> read = new Read<TblCashActivity>(Read.Query.CASHACTIVITY_BRANCH_STAFF_TERMINAL,
				new ObjectFilter<Read.Field>(Read.Field.CASHACTIVITY_TERMINAL, ObjectFilter.Qualifier.EQUALS, c.getTblTerminal()));
		read.setMaxResults(1);
		read.setSortCriteria(new SortCriteria(Read.Field.CASHACTIVITY_CASHACTIVITYID, SortCriteria.Direction.DESCENDING));
		ArrayList<TblCashActivity> rows = client.execute(read).getData();
		return rows.isEmpty() ? null : rows.get(0);
	}

	int stock(TblItem item) throws Exception {
		// Takes the first stock of the item; items made by item(...) have exactly one.
		return item(item.getItemId()).getTblStocks().iterator().next().getQuantity();
	}

	/** An access rule that takes one access code from the session's staff group (the access control validator is the licence's). */
	TblAccessControl deny(int action) throws Exception {
		TblAccessControl rule = new TblAccessControl();
		rule.setTblStaffGroup(c.getTblStaffGroup());
		rule.setAction(action);
		rule.setObject("*");
		rule.setName("R1 deny " + action);
		rule.setAttributes("");
		rule.setActive(true);
		// Returns the stored rule, because allow() needs it to delete the rule; the tests call
		// allow in a finally block so the staff group gets its access back even when an assertion
		// fails.
		return Behind.create(c, new Create<TblAccessControl>(rule), false).getData().get(0);
	}

	void allow(TblAccessControl rule) throws Exception {
		Behind.delete(c, new Delete<TblAccessControl>(rule), false);
	}

	TblPaymentMethod method(int id) throws Exception {
		return read(Read.Query.PAYMENTMETHOD_, Read.Field.PAYMENTMETHOD_PAYMENTMETHODID, id);
	}

	/** A sale to customer of items[i] x quantities[i] at their price, paid by (method, amount) pairs. */
	Create<TblSale> sale(TblCustomer customer, TblItem[] items, int[] quantities, Object... payments) throws Exception {
		TblSale sale = new TblSale();
		Date now = new Date();
		sale.setTblBranch(c.getTblBranch());
		sale.setTblTerminal(c.getTblTerminal());
		sale.setTblStaff(c.getTblStaff());
		sale.setTblCustomer(customer);
		sale.setDateTime(now);
		sale.setCollectTime(now);
		sale.setReceiptNo("-AUTO-");
		sale.setTax(BigDecimal.ZERO);
		sale.setShippingHandling(BigDecimal.ZERO);
		sale.setRounding(BigDecimal.ZERO);
		sale.setExchangeRate(1);
		sale.setCollected(true);
		ArrayList<TblSaleItem> saleItems = new ArrayList<TblSaleItem>();
		// The sale amount is the sum of base selling price × quantity, e.g. items at 10.00 × 2 and
		// 5.00 × 1 give 25.00; nothing checks it against what is paid.
		BigDecimal amount = BigDecimal.ZERO;
		// Walks items; a shorter quantities array throws, while extra quantities are ignored.
		for (int i = 0; i < items.length; i++) {
			TblSaleItem si = new TblSaleItem();
			si.setTblSale(sale);
			si.setTblItem(items[i]);
			si.setItemDescription("");
			si.setQuantity(quantities[i]);
			// Takes the price the passed item holds now, so a test can change it on its local copy
			// without saving the item.
			si.setUnitSell(items[i].getBaseSellingPrice());
			si.setUnitTax(BigDecimal.ZERO);
			saleItems.add(si);
			amount = amount.add(si.getUnitSell().multiply(new BigDecimal(quantities[i])));
		}
		ArrayList<TblSalePayment> salePayments = new ArrayList<TblSalePayment>();
		BigDecimal paid = BigDecimal.ZERO;
		for (int i = 0; i < payments.length; i += 2) {
			TblSalePayment p = new TblSalePayment();
			p.setTblSale(sale);
			p.setTblPaymentMethod((TblPaymentMethod) payments[i]);
			p.setAmount(new BigDecimal((String) payments[i + 1]));
			p.setReference("");
			salePayments.add(p);
			// paid is the plain sum of the payment amounts; it becomes both the sale payment
			// amount and the total payment amount below.
			paid = paid.add(p.getAmount());
		}
		sale.setAmount(amount);
		sale.setSalePaymentAmount(paid);
		sale.setTotalPaymentAmount(paid);
		// The entity's sets hold the same objects as the child Creates, so the sale and its lines
		// agree whichever path the server reads.
		sale.setTblSaleItems(new HashSet<TblSaleItem>(saleItems));
		sale.setTblSalePayments(new HashSet<TblSalePayment>(salePayments));
		Create<TblSale> create = new Create<TblSale>(sale);
		create.addCreate(new Create<TblSaleItem>(saleItems));
		// A sale without payments gets no payment Create at all.
		if (!salePayments.isEmpty()) create.addCreate(new Create<TblSalePayment>(salePayments));
		// Returned unexecuted, so callers can still change the sale or its lines before sending
		// it.
		return create;
	}
}
