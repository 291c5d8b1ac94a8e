/*
 * Configures BaseReader for brands: the BRAND_ query whatever sub-query is passed, name as a
 * string field and brandid as an integer field, free-text search over name, name-ascending order
 * unless the request asks otherwise, and no default filter.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.BrandConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblBrand;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class BrandReader extends BaseReader<TblBrand> {

	public BrandReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(start, end, tenant, servlet, servletRequest);
	}

	@Override
	public Map<String, Object> buildDAO(TblBrand object) {
		return BrandConstructor.getInstance().buildDAO(object);
	}

	@Override
	protected Read.Query getQuery(String subQuery) {
		return Read.Query.BRAND_;
	}

	/**
	 * Names are matched exactly and case-sensitively, so filter_Name_eq counts as unknown and is
	 * skipped.
	 */
	@Override
	protected FieldSpec getFieldSpec(String field) {
		if (field.equals("name")) {
			return new FieldSpec(Read.Field.BRAND_NAME, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("brandid")) {
			return new FieldSpec(Read.Field.BRAND_BRANDID, FIELDSPEC_TYPE_INT);
		}
		return null;
	}

	@Override
	protected SortCriteria getDefaultSortCriteria() {
		return new SortCriteria(Read.Field.BRAND_NAME, SortCriteria.Direction.ASCENDING);
	}

	/**
	 * Null leaves only the client's search and filter parameters in the AND group.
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
