/*
 * Configures BaseReader for countries: the COUNTRY_ query whatever sub-query is passed, name as a
 * string field and countryid as an integer field, search over name, name-ascending order by
 * default, and no default filter.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.CountryConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblCountry;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CountryReader extends BaseReader<TblCountry> {

	public CountryReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(start, end, tenant, servlet, servletRequest);
	}

	@Override
	public Map<String, Object> buildDAO(TblCountry object) {
		return CountryConstructor.getInstance().buildDAO(object);
	}

	@Override
	protected Read.Query getQuery(String subQuery) {
		return Read.Query.COUNTRY_;
	}

	/**
	 * Example: sort_countryid=desc orders by COUNTRY_COUNTRYID descending, while sort_code throws
	 * Invalid Sort because it maps to null.
	 */
	@Override
	protected FieldSpec getFieldSpec(String field) {
		if (field.equals("name")) {
			return new FieldSpec(Read.Field.COUNTRY_NAME, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("countryid")) {
			return new FieldSpec(Read.Field.COUNTRY_COUNTRYID, FIELDSPEC_TYPE_INT);
		}
		return null;
	}

	@Override
	protected SortCriteria getDefaultSortCriteria() {
		return new SortCriteria(Read.Field.COUNTRY_NAME, SortCriteria.Direction.ASCENDING);
	}

	/**
	 * With no default filter, every row the query returns is eligible before client filters apply.
	 */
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
