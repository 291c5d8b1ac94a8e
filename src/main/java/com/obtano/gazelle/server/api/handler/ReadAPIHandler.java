/*
 * Serves paged read requests. It turns the 1-based start and end request parameters into a 0-based
 * inclusive row window of at most 250 rows. It then picks a reader class from the query parameter
 * and returns that reader's rows as a list of column-name maps. Every reader gets the same window,
 * tenant, servlet and request, and is asked to read with the subquery parameter, which is passed
 * through as given and may be null. Bad windows and unknown query names surface as
 * GazelleException, and a missing query parameter fails on the first equals call.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.handler.util.read.BranchReader;
import com.obtano.gazelle.server.api.handler.util.read.BrandReader;
import com.obtano.gazelle.server.api.handler.util.read.ClassReader;
import com.obtano.gazelle.server.api.handler.util.read.CustomerGroupReader;
import com.obtano.gazelle.server.api.handler.util.read.CustomerReader;
import com.obtano.gazelle.server.api.handler.util.read.DiscountReader;
import com.obtano.gazelle.server.api.handler.util.read.ItemReader;
import com.obtano.gazelle.server.api.handler.util.read.PaymentMethodReader;
import com.obtano.gazelle.server.api.handler.util.read.PromotionReader;
import com.obtano.gazelle.server.api.handler.util.read.QuickKeyReader;
import com.obtano.gazelle.server.api.handler.util.read.SaleItemReader;
import com.obtano.gazelle.server.api.handler.util.read.SaleReader;
import com.obtano.gazelle.server.api.handler.util.read.StaffReader;
import com.obtano.gazelle.server.api.handler.util.read.SupplierReader;
import com.obtano.gazelle.server.api.handler.util.read.TaxCodeReader;
import com.obtano.gazelle.server.api.handler.util.read.TerminalReader;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ReadAPIHandler {

	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(ReadAPIHandler.class);
	
	/**
	 * Created by getInstance on first call and then shared; the handler holds no per-request
	 * fields, so all request data travels through the process arguments.
	 */
	private static ReadAPIHandler INSTANCE = null;
	
	private ReadAPIHandler() {
		
	}
	
	public static ReadAPIHandler getInstance() {
		if (INSTANCE == null) INSTANCE = new ReadAPIHandler();
		return INSTANCE;
	}
	
	public List<Map<String, Object>> process(String tenant, HttpServlet servlet, HttpServletRequest servletRequest, GazelleContext gazelleContext) throws Exception {
		String query = servletRequest.getParameter("query");
		String subQuery = servletRequest.getParameter("subquery");
		
		// A missing or non-numeric start parameter makes parseInt throw, and the empty catch
		// leaves start at 0, the first row; a supplied value is shifted from 1-based to 0-based,
		// so start=1 becomes 0.
		int start = 0;
		try {
			start = Integer.parseInt(servletRequest.getParameter("start")) - 1;
		} catch (Exception e) {
		}
		// The default end is computed from the already-parsed start so that an omitted end gives a
		// full 250-row window: start=11 gives start 10 and end 259.
		int end = 250 + start - 1;
		try {
			// An explicit end is also 1-based and inclusive, so end=250 becomes 249; a non-numeric
			// value keeps the default from the line above.
			end = Integer.parseInt(servletRequest.getParameter("end")) - 1;
		} catch (Exception e) {
		}
		// A start or end parameter of 0 or below lands here, because the shift to 0-based makes it
		// negative.
		if (start < 0 || end < 0) {
			throw new GazelleException("Invalid Start or End");
		}
		if (end < start) {
			throw new GazelleException("Invalid Start or End");
		}
		// Both bounds are inclusive, so start=1,end=250 yields rows 0..249, which is 250 rows and
		// passes, while end=251 yields 251 rows and is rejected.
		int maxResults = end - start + 1;
		if (maxResults > 250) {
			throw new GazelleException("Exceed Rows Limit");
		}
		
		List<Map<String, Object>> result = null;
		// Each branch below differs only in the reader type; query names are matched
		// case-sensitively, so "Branch" falls through to Invalid Query.
		if (query.equals("branch")) {
			BranchReader reader = new BranchReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("terminal")) {
			TerminalReader reader = new TerminalReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("item")) {
			ItemReader reader = new ItemReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("brand")) {
			BrandReader reader = new BrandReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("class")) {
			ClassReader reader = new ClassReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("customer")) {
			CustomerReader reader = new CustomerReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("customergroup")) {
			CustomerGroupReader reader = new CustomerGroupReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("sale")) {
			SaleReader reader = new SaleReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("saleitem")) {
			SaleItemReader reader = new SaleItemReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("quickkey")) {
			QuickKeyReader reader = new QuickKeyReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("paymentmethod")) {
			PaymentMethodReader reader = new PaymentMethodReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("staff")) {
			StaffReader reader = new StaffReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("discount")) {
			DiscountReader reader = new DiscountReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("promotion")) {
			PromotionReader reader = new PromotionReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("taxcode")) {
			TaxCodeReader reader = new TaxCodeReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else if (query.equals("supplier")) {
			SupplierReader reader = new SupplierReader(start, end, tenant, servlet, servletRequest);
			result = reader.read(subQuery);
			
		} else {
			throw new GazelleException("Invalid Query");
		}
		
		return result;
	}

}
