/*
 * Deletes one sale, customer, item or quick key, chosen by the request's type parameter, for the
 * given tenant. Each branch parses the matching id parameter and reads the entity through
 * APIHelper with an equality filter on that id. It then submits a removal for the first row
 * returned, again through APIHelper. Sales, customers and quick keys go through a Delete action,
 * while items go through a Function built by FunctionConstructor.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.FunctionConstructor;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class DeleteAPIHandler {
	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(DeleteAPIHandler.class);
	
	/**
	 * Single shared instance, created on the first getInstance call and returned unchanged
	 * afterwards.
	 */
	private static DeleteAPIHandler INSTANCE = null;

	private DeleteAPIHandler() {

	}

	public static DeleteAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DeleteAPIHandler();
		}
		return INSTANCE;
	}

	/**
	 * Every unsupported type or missing entity throws instead of returning false, so a normal
	 * return is always true after the removal has been submitted.
	 */
	public boolean process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {
		String type = request.getParameter("type");
		boolean result = false;
		
		if (type.equals("sale")) {
			// Integer.parseInt throws NumberFormatException when saleid is missing or not a
			// number, so the request fails before any read.
			int saleId = Integer.parseInt(request.getParameter("saleid"));
			Filter readFilter = new IntegerFilter<>(Read.Field.SALE_SALEID, IntegerFilter.Qualifier.EQUALS, saleId);
			// The entity is read first so that Delete receives the stored record rather than one
			// built from the request; a null or empty read result is reported as an invalid sale.
			Read<TblSale> readAction = new Read<>(Read.Query.SALE_COLLECTION_CUSTOMER_BRANCH_COUNTRY_STAFF_TERMINAL_VOID, readFilter);
			ReadResponse<TblSale> readResponse = APIHelper.execute(readAction, servlet, request, tenant);
			if (readResponse.getData() == null || readResponse.getData().isEmpty()) {
				throw new GazelleException("Invalid Sale");
			}
			// Only the first row is taken from the result of the EQUALS filter on the id.
			TblSale tblSale = readResponse.getData().get(0);
			Delete<TblSale> deleteAction = new Delete<>(tblSale);
			APIHelper.execute(deleteAction, servlet, request, tenant);
			result = true;
		} else if (type.equals("customer")) {
			int customerId = Integer.parseInt(request.getParameter("customerid"));
			Filter readFilter = new IntegerFilter<>(Read.Field.CUSTOMER_CUSTOMERID, IntegerFilter.Qualifier.EQUALS, customerId);
			Read<TblCustomer> readAction = new Read<>(Read.Query.CUSTOMER_COUNTRY_CUSTOMERGROUP__PASSWORD, readFilter);
			ReadResponse<TblCustomer> readResponse = APIHelper.execute(readAction, servlet, request, tenant);
			if (readResponse.getData() == null || readResponse.getData().isEmpty()) {
				throw new GazelleException("Invalid Customer");
			}
			TblCustomer tblCustomer = readResponse.getData().get(0);
			Delete<TblCustomer> deleteAction = new Delete<>(tblCustomer);
			APIHelper.execute(deleteAction, servlet, request, tenant);
			result = true;
		} else if (type.equals("item")) {
			int itemId = Integer.parseInt(request.getParameter("itemid"));
			Filter readFilter = new IntegerFilter<>(Read.Field.ITEM_ITEMID, IntegerFilter.Qualifier.EQUALS, itemId);
			Read<TblItem> readAction = new Read<>(Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK_SUPPLIER, readFilter);
			ReadResponse<TblItem> readResponse = APIHelper.execute(readAction, servlet, request, tenant);
			if (readResponse.getData() == null || readResponse.getData().isEmpty()) {
				throw new GazelleException("Invalid Item");
			}
			TblItem tblItem = readResponse.getData().get(0);
			// Items are not removed with a plain Delete but through this Function; the Boolean it
			// yields is not examined, and result becomes true once execute returns.
			Function<Boolean> function = FunctionConstructor.getDeleteItemFunction(tblItem);
			APIHelper.execute(function, servlet, request, tenant);
			result = true;
		} else if (type.equals("quickkey")) {
			int quickKeyId = Integer.parseInt(request.getParameter("quickkeyid"));
			Filter readFilter = new IntegerFilter<>(Read.Field.QUICKKEY_QUICKKEYID, IntegerFilter.Qualifier.EQUALS, quickKeyId);
			Read<TblQuickKey> readAction = new Read<>(Read.Query.QUICKKEY_BRANCH_ITEM_STOCK, readFilter);
			ReadResponse<TblQuickKey> readResponse = APIHelper.execute(readAction, servlet, request, tenant);
			if (readResponse.getData() == null || readResponse.getData().isEmpty()) {
				throw new GazelleException("Invalid QuickKey");
			}
			TblQuickKey tblQuickKey = readResponse.getData().get(0);
			Delete<TblQuickKey> deleteAction = new Delete<>(tblQuickKey);
			APIHelper.execute(deleteAction, servlet, request, tenant);
			result = true;
		} else {
			// Any type other than sale, customer, item or quickkey is rejected here.
			throw new GazelleException("Invalid Type");
		}
		
		return result;
	}
}
