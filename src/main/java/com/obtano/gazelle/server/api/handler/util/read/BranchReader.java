/*
 * Configures BaseReader for branches: it runs the BRANCH_COUNTRY_TERMINAL query whatever sub-query
 * is passed, exposes name as a string field and branchid as an integer field, searches on name,
 * sorts by name ascending by default, and adds a filter for active branches to every read.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.BranchConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblBranch;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class BranchReader extends BaseReader<TblBranch> {

	public BranchReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(start, end, tenant, servlet, servletRequest);
	}

	@Override
	public Map<String, Object> buildDAO(TblBranch object) {
		return BranchConstructor.getInstance().buildDAO(object);
	}

	@Override
	protected Read.Query getQuery(String subQuery) {
		return Read.Query.BRANCH_COUNTRY_TERMINAL;
	}

	/**
	 * Any other name yields null, so a filter on it is ignored and a sort on it is rejected.
	 */
	@Override
	protected FieldSpec getFieldSpec(String field) {
		if (field.equals("name")) {
			return new FieldSpec(Read.Field.BRANCH_NAME, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("branchid")) {
			return new FieldSpec(Read.Field.BRANCH_BRANCHID, FIELDSPEC_TYPE_INT);
		}
		return null;
	}

	@Override
	protected SortCriteria getDefaultSortCriteria() {
		return new SortCriteria(Read.Field.BRANCH_NAME, SortCriteria.Direction.ASCENDING);
	}

	/**
	 * ANDed onto every read, and since no FieldSpec exposes the active flag, a client cannot
	 * filter on it.
	 */
	@Override
	protected Filter getDefaultFilter() {
		return new BooleanFilter(Read.Field.BRANCH_ACTIVE, BooleanFilter.Qualifier.EQUALS, Boolean.TRUE);
	}

	@Override
	protected String[] getSearchFields() {
		String[] fields = { "name" };
		return fields;
	}

}
