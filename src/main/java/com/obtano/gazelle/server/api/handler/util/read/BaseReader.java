/*
 * Turns an HTTP list request into a paged, filtered and sorted Read action, runs it through
 * APIHelper.execute and converts each returned entity into a map. read drives the flow:
 * buildFilter and buildSortCriteria parse request parameters, while subclass hooks say which
 * request names are searchable, filterable or sortable, which query runs, and what the default
 * sort and filter are. The paging window, tenant and servlet objects are fixed at construction and
 * shared by every step, so one instance serves one request.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.IndividualSortCriteria;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BigDecimalFilter;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public abstract class BaseReader<T extends Serializable> {

	/**
	 * Type codes held in FieldSpec; buildIndividualFilter switches on them to pick the filter
	 * class, the accepted operators and how the value text is parsed.
	 */
	public static final int FIELDSPEC_TYPE_INT = 0;
	public static final int FIELDSPEC_TYPE_DATE = 1;
	public static final int FIELDSPEC_TYPE_STRING = 2;
	public static final int FIELDSPEC_TYPE_BIGDECIMAL = 3;
	public static final int FIELDSPEC_TYPE_BOOLEAN = 4;

	/**
	 * Pairs a Read.Field with a FIELDSPEC_TYPE code, so a request name such as "name" maps to the
	 * field the query filters or sorts on and to how its value is converted.
	 */
	class FieldSpec {

		private Read.Field field;

		private int type;

		public FieldSpec(Read.Field field, int type) {
			this.field = field;
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public Read.Field getField() {
			return field;
		}
	}

	/**
	 * Zero-based inclusive row window that read turns into first result and page size.
	 */
	protected int start;
	protected int end;
	protected String tenant;
	protected HttpServlet servlet;
	protected HttpServletRequest servletRequest;

	public BaseReader(int start, int end, String tenant, HttpServlet servlet, HttpServletRequest servletRequest) {
		super();
		this.start = start;
		this.end = end;
		this.tenant = tenant;
		this.servlet = servlet;
		this.servletRequest = servletRequest;
	}

	/**
	 * Converts one entity into the map returned to the client; buildDAOList applies it to each row
	 * in order.
	 */
	public abstract Map<String, Object> buildDAO(T object);

	public List<Map<String, Object>> buildDAOList(List<T> objectList) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (T object : objectList) {
			result.add(buildDAO(object));
		}
		return result;
	}

	/**
	 * Each name is passed to buildIndividualFilter with operator ct, which only string fields
	 * accept; an integer field here would throw Invalid Filter.
	 */
	protected abstract String[] getSearchFields();

	/**
	 * A null return makes buildFilter skip a filter on that name, while buildSortCriteria rejects
	 * a sort on it.
	 */
	protected abstract FieldSpec getFieldSpec(String field);

	protected abstract Read.Query getQuery(String subQuery);

	/**
	 * Used only when the request has no sort_ parameter; null means no ordering.
	 */
	protected abstract SortCriteria getDefaultSortCriteria();

	/**
	 * ANDed with the request-built filters; null adds nothing.
	 */
	protected abstract Filter getDefaultFilter();

	/**
	 * Filter and sort are parsed before execution, so a malformed parameter fails with
	 * GazelleException before any query runs. Both bounds are inclusive: start 20 and end 39 give
	 * first result 20 and max results 20.
	 */
	public List<Map<String, Object>> read(String subQuery) throws GazelleException {
		Filter filter = buildFilter();
		Read<T> read = new Read<T>(getQuery(subQuery), filter);
		SortCriteria sortCriteria = buildSortCriteria();
		if (sortCriteria != null) {
			read.setSortCriteria(sortCriteria);
		}
		read.setFirstResult(start);
		int maxResults = end - start + 1;
		read.setMaxResults(maxResults);
		ReadResponse<T> response = APIHelper.execute(read, servlet, servletRequest, tenant);
		return buildDAOList(response.getData());
	}

	private Filter buildFilter() throws GazelleException {
		// Every part collected below is ANDed together; with no parameters and no default filter
		// it stays empty.
		CompoundFilter compoundFilter = new CompoundFilter(CompoundFilter.Qualifier.AND);
		String search = servletRequest.getParameter("search");
		if (search != null) {
			String[] searchFields = getSearchFields();
			if (searchFields != null) {
				// Search fields are ORed, so a row matches when any listed field contains the
				// text, and that group is then ANDed with the rest.
				CompoundFilter searchCompoundFilter = new CompoundFilter(CompoundFilter.Qualifier.OR);
				for (String searchField : searchFields) {
					Filter iFilter = buildIndividualFilter(searchField, "ct", search);
					searchCompoundFilter.addFilter(iFilter);
				}
				if (!searchCompoundFilter.getFilterList().isEmpty()) {
					compoundFilter.addFilter(searchCompoundFilter);
				}
			}
		}

		// parameters of the form filter_<field>_<operator>
		Map parameterMap = servletRequest.getParameterMap();
		for (Object keyObject : parameterMap.keySet()) {
			String key = (String) keyObject;
			if (key.startsWith("filter_")) {
				// A field or operator containing an underscore is rejected: filter_name_ct splits
				// into three parts, but filter_a_b_eq gives four.
				String[] splitted = key.split("_");
				if (splitted.length != 3) {
					throw new GazelleException("Invalid Filter");
				}
				String field = splitted[1];
				String operator = splitted[2];
				// getParameter returns only the first value when a key is repeated.
				String value = servletRequest.getParameter(key);

				Filter iFilter = buildIndividualFilter(field, operator, value);

				// Null means getFieldSpec does not know the field, so the parameter is skipped
				// silently.
				if (iFilter != null) {
					compoundFilter.addFilter(iFilter);
				}
			}
		}
		// Added last and unconditionally, so it applies on top of anything the client sent.
		Filter defaultFilter = getDefaultFilter();
		if (defaultFilter != null) {
			compoundFilter.addFilter(defaultFilter);
		}
		return compoundFilter;
	}

	/**
	 * Maps the operator code to the qualifier for the field's type and parses the value by that
	 * type; an operator the type does not accept throws GazelleException, and an unknown field
	 * returns null. Non-numeric text for integer or decimal fields raises NumberFormatException
	 * from Integer.parseInt or new BigDecimal instead.
	 */
	protected Filter buildIndividualFilter(String field, String operator, String value) throws GazelleException {
		Filter filter = null;
		FieldSpec fieldSpec = getFieldSpec(field);
		if (fieldSpec != null) {
			switch (fieldSpec.type) {
			case FIELDSPEC_TYPE_INT:
				IntegerFilter.Qualifier qualifier = null;
				if (operator.equals("eq")) {
					qualifier = IntegerFilter.Qualifier.EQUALS;
				} else if (operator.equals("ne")) {
					qualifier = IntegerFilter.Qualifier.NOTEQUALS;
				} else if (operator.equals("gt")) {
					qualifier = IntegerFilter.Qualifier.GREATER;
				} else if (operator.equals("ge")) {
					qualifier = IntegerFilter.Qualifier.GREATER_OR_EQUAL;
				} else if (operator.equals("lt")) {
					qualifier = IntegerFilter.Qualifier.LESS;
				} else if (operator.equals("le")) {
					qualifier = IntegerFilter.Qualifier.LESS_OR_EQUAL;
				}
				if (qualifier == null) {
					throw new GazelleException("Invalid Filter");
				}
				// Example: filter_branchid_ge=5 yields an IntegerFilter with GREATER_OR_EQUAL and
				// 5.
				filter = new IntegerFilter(fieldSpec.field, qualifier, Integer.parseInt(value));
				break;

			case FIELDSPEC_TYPE_DATE:
				DateFilter.Qualifier dateQualifier = null;
				if (operator.equals("deq")) {
					dateQualifier = DateFilter.Qualifier.DATE_EQUALS;
				} else if (operator.equals("dge")) {
					dateQualifier = DateFilter.Qualifier.DATE_EQUALSORAFTER;
				} else if (operator.equals("dle")) {
					dateQualifier = DateFilter.Qualifier.DATE_EQUALSORBEFORE;
				}
				if (dateQualifier == null) {
					throw new GazelleException("Invalid Filter");
				}
				Date date = DateUtilServer.parseDateTimeAPI(value);
				filter = new DateFilter(fieldSpec.field, dateQualifier, date);
				break;

			case FIELDSPEC_TYPE_STRING:
				StringFilter.Qualifier stringQualifier = null;
				if (operator.equals("eq")) {
					stringQualifier = StringFilter.Qualifier.EQUALS;
				} else if (operator.equals("ct")) {
					stringQualifier = StringFilter.Qualifier.CONTAINS;
				}
				if (stringQualifier == null) {
					throw new GazelleException("Invalid Filter");
				}
				filter = new StringFilter(fieldSpec.field, stringQualifier, value);
				break;

			case FIELDSPEC_TYPE_BIGDECIMAL:
				BigDecimalFilter.Qualifier bigdecimalQualifier = null;
				if (operator.equals("eq")) {
					bigdecimalQualifier = BigDecimalFilter.Qualifier.EQUALS;
				} else if (operator.equals("ne")) {
					bigdecimalQualifier = BigDecimalFilter.Qualifier.NOT_EQUALS;
				} else if (operator.equals("gt")) {
					bigdecimalQualifier = BigDecimalFilter.Qualifier.GREATER;
				} else if (operator.equals("ge")) {
					bigdecimalQualifier = BigDecimalFilter.Qualifier.GREATER_OR_EQUAL;
				} else if (operator.equals("lt")) {
					bigdecimalQualifier = BigDecimalFilter.Qualifier.LESS;
				} else if (operator.equals("le")) {
					bigdecimalQualifier = BigDecimalFilter.Qualifier.LESS_OR_EQUAL;
				}
				if (bigdecimalQualifier == null) {
					throw new GazelleException("Invalid Filter");
				}
				filter = new BigDecimalFilter(fieldSpec.field, bigdecimalQualifier, new BigDecimal(value));
				break;

			case FIELDSPEC_TYPE_BOOLEAN:
				BooleanFilter.Qualifier booleanQualifier = null;
				if (operator.equals("eq")) {
					booleanQualifier = BooleanFilter.Qualifier.EQUALS;
				}
				if (booleanQualifier == null) {
					throw new GazelleException("Invalid Filter");
				}
				// Any value other than "true" in any letter case, including a missing one, filters
				// for false.
				Boolean booleanValue = false;
				if (value != null) {
					if (value.equalsIgnoreCase("true")) {
						booleanValue = true;
					}
				}
				filter = new BooleanFilter(fieldSpec.field, booleanQualifier, booleanValue);
				break;

			}
		}

		return filter;
	}

	/**
	 * Each sort_ key needs exactly one underscore and a field known to getFieldSpec, otherwise
	 * Invalid Sort is thrown; the parameter value picks the direction.
	 */
	private SortCriteria buildSortCriteria() throws GazelleException {

		// parameters of the form sort_<field>, value "desc" for descending order
		ArrayList<IndividualSortCriteria> sortCriterias = new ArrayList<IndividualSortCriteria>();
		Map parameterMap = servletRequest.getParameterMap();
		for (Object keyObject : parameterMap.keySet()) {
			String key = (String) keyObject;
			if (key.startsWith("sort_")) {
				String[] splitted = key.split("_");
				if (splitted.length != 2) {
					throw new GazelleException("Invalid Sort");
				}
				String field = splitted[1];
				String direction = servletRequest.getParameter(key);
				FieldSpec fieldSpec = getFieldSpec(field);
				if (fieldSpec == null) {
					throw new GazelleException("Invalid Sort");
				}
				// Only "desc", ignoring case, sorts descending: sort_name=DESC is descending,
				// sort_name=up ascending.
				SortCriteria.Direction sortDirection = SortCriteria.Direction.ASCENDING;
				if (direction != null && direction.equalsIgnoreCase("desc")) {
					sortDirection = SortCriteria.Direction.DESCENDING;
				}
				IndividualSortCriteria iCriteria = new IndividualSortCriteria(fieldSpec.field, sortDirection);
				sortCriterias.add(iCriteria);
			}
		}

		// The default applies only when the request names no sort at all, never added to requested
		// ones.
		if (sortCriterias.isEmpty()) {
			SortCriteria defaultSortCriteria = getDefaultSortCriteria();
			if (defaultSortCriteria != null) {
				sortCriterias.addAll(defaultSortCriteria.getCriteria());
			}
		}
		// Null tells read to leave the sort criteria unset.
		if (sortCriterias.isEmpty()) {
			return null;
		}

		return new SortCriteria(sortCriterias);
	}

}
