package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.*;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/** Records for the function, print and export tests, made behind the licence check through Behind (the handlers' inner execute). */
public class FuncsRecords {
	final GazelleContext context;
	final TblBranch hq;

	FuncsRecords(GazelleContext context) {
		this.context = context;
		this.hq = context.getTblBranch();
	}

	/** A create with its child creates behind the licence check; validators off: item, sale, purchase and customer quotas stand in the way. */
	static <T extends java.io.Serializable> T create(GazelleContext context, Create<T> action) throws Exception {
		Class<?>[] children = action.getAdditionalActions().stream().map(child -> ((Create<?>) child).getEntities().get(0).getClass()).toArray(Class<?>[]::new);
		return Behind.create(context, action, false, children).getData().get(0);
	}

	/** A tenant setting as the settings page stores it, then the settings reread. */
	void setting(String key, String value) throws Exception {
		Behind.transaction(context, (session, tag) -> session.createQuery("update TblSetting set svalue = :value where skey = :key")
				.setString("value", value).setString("key", key).executeUpdate());
		com.obtano.gazelle.server.system.SettingsManager.getInstance(context.getTenant()).refresh();
	}

	<T> T get(Class<T> type, int id) throws Exception {
		return Behind.transaction(context, (session, tag) -> type.cast(session.get(type, id)));
	}

	/** An item with a stock row at HQ (item quota stands in the way: validators off). */
	TblItem item(String name, String cost, String sell) throws Exception {
		return item(name, cost, sell, 0, get(TblTaxCode.class, 1));
	}

	TblItem item(String name, String cost, String sell, double markupPercent, TblTaxCode taxCode) throws Exception {
		TblItem item = new TblItem();
		item.setTblClass(get(TblClass.class, 1));
		item.setTblBrandTblSupplier(get(TblBrandTblSupplier.class, 1));
		item.setName(name);
		item.setBarcode(name.toUpperCase().replaceAll("[^A-Z0-9]", "") + System.nanoTime() % 100000);
		item.setBaseCostPrice(new BigDecimal(cost));
		item.setBaseSellingPrice(new BigDecimal(sell));
		item.setActive(true);
		item.setTrackProfit(true);
		item.setTaxable(true);
		item.setSellingMarkupPercent(markupPercent);
		item.setRunningQtySum("0");
		item.setRunningUnitCostSum("0");
		Create<TblItem> create = new Create<TblItem>(item);
		create.addCreate(new Create<TblStock>(new TblStock(taxCode, hq, item, 0, new BigDecimal(sell), 0)));
		return reload(create(context, create));
	}

	/** The item as the client holds it after a read: with its stock rows and their branches. */
	TblItem reload(TblItem item) throws Exception {
		return Behind.transaction(context, (session, tag) -> {
			TblItem loaded = (TblItem) session.get(TblItem.class, item.getItemId());
			for (TblStock stock : loaded.getTblStocks()) org.hibernate.Hibernate.initialize(stock.getTblBranch().getTblCountry());
			return loaded;
		});
	}

	TblPurchase purchase(TblItem item, int quantity, String unitCost, int supplierId) throws Exception {
		BigDecimal amount = new BigDecimal(unitCost).multiply(new BigDecimal(quantity));
		TblPurchase purchase = new TblPurchase(context.getTblStaff(), get(TblSupplier.class, supplierId), hq, "P" + System.nanoTime() % 1000000, new Date(),
				amount, BigDecimal.ZERO, true, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1);
		Create<TblPurchase> create = new Create<TblPurchase>(purchase);
		create.addCreate(new Create<TblPurchaseItem>(new TblPurchaseItem(purchase, item, new BigDecimal(unitCost), quantity, BigDecimal.ZERO)));
		return create(context, create);
	}

	TblSale sale(TblItem item, int quantity, String unitSell, TblCustomer customer, String paymentMethod, String receiptNo) throws Exception {
		BigDecimal amount = new BigDecimal(unitSell).multiply(new BigDecimal(quantity));
		TblSale sale = new TblSale();
		sale.setTblTerminal(context.getTblTerminal());
		sale.setTblStaff(context.getTblStaff());
		sale.setTblCustomer(customer != null ? customer : get(TblCustomer.class, 1));
		sale.setTblBranch(hq);
		sale.setDateTime(new Date());
		sale.setReceiptNo(receiptNo);
		sale.setAmount(amount);
		sale.setTax(BigDecimal.ZERO);
		sale.setShippingHandling(BigDecimal.ZERO);
		sale.setSalePaymentAmount(amount);
		sale.setTotalPaymentAmount(amount);
		sale.setRounding(BigDecimal.ZERO);
		sale.setCollected(true);
		sale.setExchangeRate(1);
		Create<TblSale> create = new Create<TblSale>(sale);
		TblSaleItem saleItem = new TblSaleItem();
		saleItem.setTblSale(sale);
		saleItem.setTblItem(item);
		saleItem.setItemDescription(item.getName());
		saleItem.setQuantity(quantity);
		saleItem.setUnitSell(new BigDecimal(unitSell));
		saleItem.setUnitTax(BigDecimal.ZERO);
		create.addCreate(new Create<TblSaleItem>(saleItem));
		TblPaymentMethod method = Behind.transaction(context, (session, tag) -> (TblPaymentMethod) session
				.createQuery("from TblPaymentMethod where name = :name").setString("name", paymentMethod).uniqueResult());
		create.addCreate(new Create<TblSalePayment>(new TblSalePayment(sale, method, amount, "")));
		return create(context, create);
	}

	TblTransfer transfer(TblItem item, int quantity, int destinationBranchId) throws Exception {
		TblTransfer transfer = new TblTransfer();
		transfer.setTblStaff(context.getTblStaff());
		transfer.setTblBranchByBranchId(hq);
		transfer.setTblBranchByDestinationBranchId(get(TblBranch.class, destinationBranchId));
		transfer.setDateTime(new Date());
		transfer.setInvoiceNo("T" + System.nanoTime() % 1000000);
		transfer.setPosted(true);
		transfer.setTax(BigDecimal.ZERO);
		transfer.setShippingHandling(BigDecimal.ZERO);
		transfer.setRoundingError(BigDecimal.ZERO);
		transfer.setCostAmount(item.getBaseCostPrice().multiply(new BigDecimal(quantity)));
		transfer.setAmount(item.getBaseCostPrice().multiply(new BigDecimal(quantity)));
		transfer.setExchangeRate(1);
		transfer.setDestExchangeRate(1);
		Create<TblTransfer> create = new Create<TblTransfer>(transfer);
		create.addCreate(new Create<TblTransferItem>(new TblTransferItem(transfer, item, quantity, item.getBaseCostPrice(), item.getBaseCostPrice(), BigDecimal.ZERO)));
		return create(context, create);
	}

	TblCustomer customer(String name, String account, String points) throws Exception {
		return customer(name, account, points, "Funcs");
	}

	TblCustomer customer(String name, String account, String points, String lastName) throws Exception {
		TblCustomer customer = new TblCustomer();
		customer.setTblCountry(hq.getTblCountry());
		customer.setTblCustomerGroup(get(TblCustomerGroup.class, 1));
		customer.setFirstName(name);
		customer.setLastName(lastName);
		customer.setEmail(name.toLowerCase() + System.nanoTime() + "@example.com");
		customer.setAccount(new BigDecimal(account));
		customer.setPoints(new BigDecimal(points));
		customer.setActive(true);
		customer.setTaxable(true);
		customer.setDateTimeCreated(new Date());
		return create(context, new Create<TblCustomer>(customer));
	}

	TblGiftCard giftCard(String serial, String value) throws Exception {
		TblGiftCard card = new TblGiftCard();
		card.setTblBranch(hq);
		card.setTblCustomer(get(TblCustomer.class, 1));
		card.setSerialNo(serial);
		card.setValue(new BigDecimal(value));
		card.setValid(true);
		card.setIssueDate(new Date());
		card.setExpiryDate(new Date(System.currentTimeMillis() + 86400000L * 365));
		return create(context, new Create<TblGiftCard>(card));
	}

	TblVoucher voucher(String code, String value, int unusedQty) throws Exception {
		TblVoucher voucher = new TblVoucher();
		voucher.setTblBranch(hq);
		voucher.setCode(code);
		voucher.setValue(new BigDecimal(value));
		voucher.setValid(true);
		voucher.setUnusedQty(unusedQty);
		voucher.setStartDate(new Date());
		voucher.setEndDate(new Date(System.currentTimeMillis() + 86400000L * 365));
		return create(context, new Create<TblVoucher>(voucher));
	}

	TblTaxCode taxCode(String name, double rate) throws Exception {
		TblTaxCode taxCode = new TblTaxCode();
		taxCode.setName(name);
		taxCode.setTaxRate(rate);
		return create(context, new Create<TblTaxCode>(taxCode));
	}

	TblCashActivity cashActivity(String amount, String runningAmount) throws Exception {
		TblCashActivity activity = new TblCashActivity();
		activity.setTblTerminal(context.getTblTerminal());
		activity.setTblStaff(context.getTblStaff());
		activity.setTblBranch(hq);
		activity.setDateTime(new Date());
		activity.setReason("Float");
		activity.setAmount(new BigDecimal(amount));
		activity.setRunningAmount(new BigDecimal(runningAmount));
		return create(context, new Create<TblCashActivity>(activity));
	}

	TblSettlement settlement(String endAmount) throws Exception {
		TblSettlement settlement = new TblSettlement();
		settlement.setTblStaff(context.getTblStaff());
		settlement.setTblBranch(hq);
		settlement.setDateTime(new Date());
		settlement.setAmount(new BigDecimal(endAmount));
		settlement.setAdjustmentAmount(BigDecimal.ZERO);
		settlement.setExceptionAmount(BigDecimal.ZERO);
		settlement.setComplete(true);
		TblSettlementActualCollection collection = new TblSettlementActualCollection();
		collection.setTblSettlement(settlement);
		collection.setTblTerminal(context.getTblTerminal());
		collection.setTblPaymentMethod(get(TblPaymentMethod.class, 1));
		collection.setStartAmount(BigDecimal.ZERO);
		collection.setEndAmount(new BigDecimal(endAmount));
		collection.setAdjustmentAmount(BigDecimal.ZERO);
		collection.setPettyCash(BigDecimal.ZERO);
		collection.setExceptionAmount(BigDecimal.ZERO);
		Create<TblSettlement> create = new Create<TblSettlement>(settlement);
		create.addCreate(new Create<TblSettlementActualCollection>(collection));
		return create(context, create);
	}

	/** An order for the sale's line, bought in on one posted purchase at two unit costs (one unit, then the rest). */
	TblSaleItem orderFor(TblSale sale, String firstCost, String restCost) throws Exception {
		TblSaleItem saleItem = Behind.transaction(context, (session, tag) -> {
			TblSaleItem loaded = (TblSaleItem) session.createQuery("from TblSaleItem where tblSale.saleId = :id").setInteger("id", sale.getSaleId()).uniqueResult();
			org.hibernate.Hibernate.initialize(loaded.getTblSale());
			org.hibernate.Hibernate.initialize(loaded.getTblItem());
			return loaded;
		});
		TblOrder order = new TblOrder();
		order.setTblSaleItem(saleItem);
		order.setTblStaff(context.getTblStaff());
		order.setTblSupplier(get(TblSupplier.class, 1));
		order.setTblBranch(hq);
		order.setTblItem(saleItem.getTblItem());
		order.setOrderDateTime(new Date());
		order.setQuantity(saleItem.getQuantity());
		order.setPendingQuantity(saleItem.getQuantity());
		order.setOrderItem(true);
		order = create(context, new Create<TblOrder>(order));
		TblPurchase purchase = new TblPurchase(context.getTblStaff(), get(TblSupplier.class, 1), hq, "P" + System.nanoTime() % 1000000, new Date(),
				BigDecimal.ZERO, BigDecimal.ZERO, true, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1);
		Create<TblPurchase> create = new Create<TblPurchase>(purchase);
		ArrayList<TblPurchaseItem> lines = new ArrayList<TblPurchaseItem>();
		lines.add(new TblPurchaseItem(purchase, order, saleItem.getTblItem(), new BigDecimal(firstCost), 1, BigDecimal.ZERO, null));
		lines.add(new TblPurchaseItem(purchase, order, saleItem.getTblItem(), new BigDecimal(restCost), saleItem.getQuantity() - 1, BigDecimal.ZERO, null));
		create.addCreate(new Create<TblPurchaseItem>(lines));
		create(context, create);
		return saleItem;
	}

	/** Sets the line's unit cost wrong and gives back the line as the client then reads it. */
	TblSaleItem setUnitCost(TblSaleItem saleItem, String unitCost) throws Exception {
		Behind.transaction(context, (session, tag) -> {
			((TblSaleItem) session.get(TblSaleItem.class, saleItem.getSaleItemId())).setUnitCost(new BigDecimal(unitCost));
			return null;
		});
		return Behind.transaction(context, (session, tag) -> {
			TblSaleItem loaded = (TblSaleItem) session.get(TblSaleItem.class, saleItem.getSaleItemId());
			org.hibernate.Hibernate.initialize(loaded.getTblSale());
			return loaded;
		});
	}

	TblStock hqStock(org.hibernate.Session session, TblItem item) {
		return (TblStock) session.createQuery("from TblStock where tblItem.itemId = :item and tblBranch.branchId = :branch")
				.setInteger("item", item.getItemId()).setInteger("branch", hq.getBranchId()).uniqueResult();
	}

	void setStock(TblItem item, int quantity) throws Exception {
		Behind.transaction(context, (session, tag) -> {
			hqStock(session, item).setQuantity(quantity);
			return null;
		});
	}

	int stock(TblItem item) throws Exception {
		return Behind.transaction(context, (session, tag) -> hqStock(session, item).getQuantity());
	}

	/** A file the program serves from its temporary folder, by the URL a job returned ("./tmp/..."), unzipped if asked. */
	static byte[] download(String url, boolean zipped) throws Exception {
		java.net.http.HttpResponse<byte[]> response = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest
				.newBuilder(java.net.URI.create("http://localhost:" + TestServer.port + url.substring(1))).build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
		if (response.statusCode() != 200) throw new AssertionError(url + " : " + response.statusCode());
		if (!zipped) return response.body();
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(response.body()));
		if (zip.getNextEntry() == null) throw new AssertionError(url + " : empty zip");
		return zip.readAllBytes();
	}

	static String fetch(String url) throws Exception {
		return new String(download(url, false), java.nio.charset.StandardCharsets.UTF_8);
	}
}
