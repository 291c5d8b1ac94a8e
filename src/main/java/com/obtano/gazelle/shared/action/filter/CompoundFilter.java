/*
 * Groups child filters, including nested CompoundFilters, under one AND or OR qualifier so that
 * conditions form a tree; isNull searches that tree for a child that tests a field against null.
 */
package com.obtano.gazelle.shared.action.filter;

import java.util.ArrayList;

/**
 * Compound your filters with qualifiers like AND / OR
 * 
 */
public class CompoundFilter implements Filter {

    private static final long serialVersionUID = 5525455493418009474L;

    public enum Qualifier {
        AND,
        OR
    }

    private Qualifier qualifier;
    private ArrayList<Filter> filterList;

    /**
     * Leaves filterList null, so setFilterList must come before addFilter, removeAllFilters or
     * isNull.
     */
    public CompoundFilter() {

    }

    public CompoundFilter(Qualifier qualifier) {
        super();
        this.qualifier = qualifier;
        filterList = new ArrayList<Filter>();
    }

    public void setFilterList(ArrayList<Filter> filterList) {
        this.filterList = filterList;
    }

    public ArrayList<Filter> getFilterList() {
        return filterList;
    }

    /**
     * Null arguments are dropped silently, so this method never adds a null entry to the list.
     */
    public void addFilter(Filter filter) {
        if (filter != null) {
            filterList.add(filter);
        }
    }

    public void removeAllFilters() {
        filterList.clear();
    }

    public void setQualifier(Qualifier qualifier) {
        this.qualifier = qualifier;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    /**
     * Ignores the AND/OR qualifier and returns true as soon as one child matches any of three
     * cases: an ObjectFilter using EQUALS with a null value, an IntegerFilter using EQUALS with
     * ID_NULL on a field whose enum name ends in "ID", or a nested CompoundFilter that passes this
     * same test; an empty list gives false.
     */
    public boolean isNull() {
        if (filterList.isEmpty()) {
            return false;
        }
        for (Filter f : filterList) {
            if (f instanceof ObjectFilter<?>) {
                ObjectFilter<?> f_ = (ObjectFilter<?>) f;
                if (f_.getQualifier() == ObjectFilter.Qualifier.EQUALS && f_.getValue() == null) {
                    return true;
                }
            }
            if (f instanceof IntegerFilter<?>) {
                IntegerFilter<?> f_ = (IntegerFilter<?>) f;
                    if (f_.getField().name().endsWith("ID") && f_.getQualifier() == IntegerFilter.Qualifier.EQUALS && f_.getValue() == IntegerFilter.ID_NULL) {
                        return true;
                    }
            }
            if (f instanceof CompoundFilter) {
                CompoundFilter f_ = (CompoundFilter) f;
                if (f_.isNull()) {
                    return true;
                }
            }
        }
        return false;
    }
}
