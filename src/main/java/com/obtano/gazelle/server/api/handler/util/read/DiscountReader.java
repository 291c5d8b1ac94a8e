/*
 * Configures BaseReader for discount records. DiscountConstructor turns each TblDiscount into a
 * map. The overrides supply one fixed query, the request field names that are accepted, a default
 * sort by name ascending, a default filter on the active flag and a single search field. The
 * paging bounds start and end, the tenant, the servlet and the request are passed to the
 * superclass unchanged.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.DiscountConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblDiscount;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class DiscountReader extends BaseReader<TblDiscount> {

    public DiscountReader(int start, int end, String tenant, HttpServlet servlet,
            HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblDiscount object) {
        return DiscountConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // The subQuery argument is ignored, so every discount read uses this one query whatever
        // variant the caller names, null included.
        return Read.Query.DISCOUNT_BRANCH_BRAND_CLASS_COUNTRY_CUSTOMERGROUP_ITEM;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Names match case-sensitively, so "Name" returns null like any unknown field, and a null
        // name throws NullPointerException at the first equals. Both date fields use code 1, the
        // three ids use 0 and name uses 2.
        if (field.equals("name")) {
            return new FieldSpec(Read.Field.DISCOUNT_NAME, 2);
        } else if (field.equals("discountid")) {
            return new FieldSpec(Read.Field.DISCOUNT_DISCOUNTID, 0);
        } else if (field.equals("startdatetime")) {
            return new FieldSpec(Read.Field.DISCOUNT_STARTDATETIME, 1);
        } else if (field.equals("enddatetime")) {
            return new FieldSpec(Read.Field.DISCOUNT_ENDDATETIME, 1);
        } else if (field.equals("customergroupid")) {
            return new FieldSpec(Read.Field.CUSTOMERGROUP_CUSTOMERGROUPID, 0);
        } else if (field.equals("branchid")) {
            return new FieldSpec(Read.Field.BRANCH_BRANCHID, 0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.DISCOUNT_NAME,
                SortCriteria.Direction.ASCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // The default filter matches only rows whose DISCOUNT_ACTIVE equals true.
        return new BooleanFilter<Read.Field>(Read.Field.DISCOUNT_ACTIVE,
                BooleanFilter.Qualifier.EQUALS, true);
    }

    @Override
    protected String[] getSearchFields() {
        // A new array is built on each call, so a caller that changes it cannot alter later
        // results. "name" is also a key that getFieldSpec resolves.
        String[] strs = { "name" };
        return strs;
    }
}
