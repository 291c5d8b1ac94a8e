/*
 * Returns many lists of reference data in one map, and only to admin callers. The handler is a
 * single shared instance, and process does all of the work. It first checks the context for admin
 * rights. It then builds twelve readers one after another, each with the same tenant, servlet and
 * request. It calls read(null) on each reader and stores the result under a fixed lowercase key.
 * No state is shared between calls except the instance itself.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.handler.util.read.BranchReader;
import com.obtano.gazelle.server.api.handler.util.read.BrandReader;
import com.obtano.gazelle.server.api.handler.util.read.ClassReader;
import com.obtano.gazelle.server.api.handler.util.read.CountryReader;
import com.obtano.gazelle.server.api.handler.util.read.CustomerGroupReader;
import com.obtano.gazelle.server.api.handler.util.read.CustomerReader;
import com.obtano.gazelle.server.api.handler.util.read.DiscountReader;
import com.obtano.gazelle.server.api.handler.util.read.ItemReader;
import com.obtano.gazelle.server.api.handler.util.read.PaymentMethodReader;
import com.obtano.gazelle.server.api.handler.util.read.QuickKeyReader;
import com.obtano.gazelle.server.api.handler.util.read.StaffReader;
import com.obtano.gazelle.server.api.handler.util.read.TaxCodeReader;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Gathers every reference list below into one response, for admins only.
 */
public class OfflineAPIHandler {
	/**
	 * One less than Integer.MAX_VALUE (2147483647). It is passed to every reader as the second
	 * argument.
	 */
	final static int MAX_RESULT = 2147483646;	
	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(OfflineAPIHandler.class);
	
	private static OfflineAPIHandler INSTANCE = null;

	private OfflineAPIHandler() {

	}

	/**
	 * Creates the instance on the first call, then returns that same object on every later call.
	 */
	public static OfflineAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OfflineAPIHandler();
		}
		return INSTANCE;
	}

	/**
	 * The tenant, servlet and request are passed straight to each reader, and the context is used
	 * only for the admin check. If any reader throws, the exception propagates and no partial map
	 * is returned. Later readers then do not run.
	 */
	public Map<String, Object> process(String tenant, HttpServlet servlet, HttpServletRequest servletRequest, GazelleContext gazelleContext) throws Exception {
		// Non-admin callers get "Not Authorized" before any reader runs.
		if (!gazelleContext.isAdmin()) {
			throw new GazelleException("Not Authorized");
		}
		// LinkedHashMap keeps insertion order, so the response lists its keys in the order they
		// are added below.
		Map<String, Object> resultMap = new LinkedHashMap<>(); 
		
		// The twelve readers below follow one pattern: the first argument is 0 and the second is
		// MAX_RESULT. Each reader's read(null) result is stored as the value under its key, with
		// no further change here.
		CountryReader countryReader = new CountryReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("countries", countryReader.read(null));
		
		PaymentMethodReader paymentMethodReader = new PaymentMethodReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("paymentmethods", paymentMethodReader.read(null));

		TaxCodeReader taxCodeReader = new TaxCodeReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("taxcodes", taxCodeReader.read(null));
		
		BranchReader branchReader = new BranchReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("branches", branchReader.read(null));
		
		BrandReader brandReader = new BrandReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("brands", brandReader.read(null));
		
		ClassReader classReader = new ClassReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("classes", classReader.read(null));
		
		ItemReader itemReader = new ItemReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("items", itemReader.read(null));

		CustomerGroupReader customerGroupReader = new CustomerGroupReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("customergroups", customerGroupReader.read(null));

		CustomerReader customerReader = new CustomerReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("customers", customerReader.read(null));

		QuickKeyReader quickKeyReader = new QuickKeyReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("quickkeys", quickKeyReader.read(null));
		
		DiscountReader discountReader = new DiscountReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("discounts", discountReader.read(null));
		
		StaffReader staffReader = new StaffReader(0, MAX_RESULT, tenant, servlet, servletRequest); 
		resultMap.put("staffs", staffReader.read(null));
		
		// On success the map holds exactly twelve entries, from "countries" through "staffs", in
		// the order they were put.
		return resultMap;
	}
}
