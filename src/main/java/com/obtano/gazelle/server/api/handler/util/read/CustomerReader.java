/*
 * Configures BaseReader for customers: the CUSTOMER_CUSTOMERGROUP query whatever sub-query is
 * passed, three string fields and one integer id for filtering and sorting, a free-text search
 * across the three string fields, name-ascending order by default, and a default filter for active
 * customers.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.CustomerConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblCustomer;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CustomerReader extends BaseReader<TblCustomer> {

	public CustomerReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(start, end, tenant, servlet, servletRequest);
	}

	@Override
	public Map<String, Object> buildDAO(TblCustomer object) {
		return CustomerConstructor.getInstance().buildDAO(object);
	}

	@Override
	protected Read.Query getQuery(String subQuery) {
		return Read.Query.CUSTOMER_CUSTOMERGROUP;
	}

	/**
	 * email and membershipno are string fields, so they accept only eq and ct; customerid takes
	 * the numeric operators.
	 */
	@Override
	protected FieldSpec getFieldSpec(String field) {
		if (field.equals("name")) {
			return new FieldSpec(Read.Field.CUSTOMER_NAME, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("email")) {
			return new FieldSpec(Read.Field.CUSTOMER_EMAIL, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("membershipno")) {
			return new FieldSpec(Read.Field.CUSTOMER_MEMBERSHIPNO, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("customerid")) {
			return new FieldSpec(Read.Field.CUSTOMER_CUSTOMERID, FIELDSPEC_TYPE_INT);
		}
		return null;
	}

	@Override
	protected SortCriteria getDefaultSortCriteria() {
		return new SortCriteria(Read.Field.CUSTOMER_NAME, SortCriteria.Direction.ASCENDING);
	}

	/**
	 * ANDed after the client's filters, so a request cannot reach inactive customers by adding its
	 * own filters.
	 */
	@Override
	protected Filter getDefaultFilter() {
		return new BooleanFilter(Read.Field.CUSTOMER_ACTIVE, BooleanFilter.Qualifier.EQUALS, Boolean.TRUE);
	}

	@Override
	protected String[] getSearchFields() {
		// The search parameter becomes an OR of ct filters on these three names; search=smith
		// matches a customer whose email contains smith even if the name does not.
		String[] fields = { "name","email","membershipno"};
		return fields;
	}

}
