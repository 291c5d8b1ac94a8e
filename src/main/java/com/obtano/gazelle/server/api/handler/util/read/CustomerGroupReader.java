/*
 * Configures BaseReader for customer groups: the CUSTOMERGROUP_ query whatever sub-query is
 * passed, name as a string field and customergroupid as an integer field, search over name,
 * name-ascending order by default, and no default filter.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.CustomerGroupConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CustomerGroupReader extends BaseReader<TblCustomerGroup> {

	public CustomerGroupReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(start, end, tenant, servlet, servletRequest);
	}

	@Override
	public Map<String, Object> buildDAO(TblCustomerGroup object) {
		return CustomerGroupConstructor.getInstance().buildDAO(object);
	}

	@Override
	protected Read.Query getQuery(String subQuery) {
		return Read.Query.CUSTOMERGROUP_;
	}

	/**
	 * The string field name accepts only eq and ct; customergroupid accepts eq, ne, gt, ge, lt and
	 * le with an integer value.
	 */
	@Override
	protected FieldSpec getFieldSpec(String field) {
		if (field.equals("name")) {
			return new FieldSpec(Read.Field.CUSTOMERGROUP_NAME, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("customergroupid")) {
			return new FieldSpec(Read.Field.CUSTOMERGROUP_CUSTOMERGROUPID, FIELDSPEC_TYPE_INT);
		}
		return null;
	}

	@Override
	protected SortCriteria getDefaultSortCriteria() {
		// Applies only when no sort_ parameter is present; sort_customergroupid=asc replaces it
		// entirely instead of adding a secondary order.
		return new SortCriteria(Read.Field.CUSTOMERGROUP_NAME, SortCriteria.Direction.ASCENDING);
	}

	@Override
	protected Filter getDefaultFilter() {
		return null;
	}

	@Override
	protected String[] getSearchFields() {
		String[] fields = { "name" };
		return fields;
	}

}
