/*
 * Configures BaseReader for classes: the CLASS_ query whatever sub-query is passed, name as a
 * string field and classid as an integer field, search over name only, name-ascending order by
 * default, and no default filter.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.ClassConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblClass;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ClassReader extends BaseReader<TblClass> {

	public ClassReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super(start, end, tenant, servlet, servletRequest);
	}

	@Override
	public Map<String, Object> buildDAO(TblClass object) {
		return ClassConstructor.getInstance().buildDAO(object);
	}

	@Override
	protected Read.Query getQuery(String subQuery) {
		return Read.Query.CLASS_;
	}

	/**
	 * classid maps to CLASS1_CLASSID, so eq, ne, gt, ge, lt and le parse the value as an int; name
	 * accepts only eq and ct.
	 */
	@Override
	protected FieldSpec getFieldSpec(String field) {
		if (field.equals("name")) {
			return new FieldSpec(Read.Field.CLASS1_NAME, FIELDSPEC_TYPE_STRING);
		} else if (field.equals("classid")) {
			return new FieldSpec(Read.Field.CLASS1_CLASSID, FIELDSPEC_TYPE_INT);
		}
		return null;
	}

	@Override
	protected SortCriteria getDefaultSortCriteria() {
		return new SortCriteria(Read.Field.CLASS1_NAME, SortCriteria.Direction.ASCENDING);
	}

	@Override
	protected Filter getDefaultFilter() {
		return null;
	}

	/**
	 * Only name is searched, so the search parameter never matches against classid.
	 */
	@Override
	protected String[] getSearchFields() {
		String[] fields = { "name" };
		return fields;
	}

}
