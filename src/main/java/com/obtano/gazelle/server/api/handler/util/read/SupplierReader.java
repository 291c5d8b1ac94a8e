/*
 * Configures BaseReader for suppliers, with SupplierConstructor mapping each TblSupplier. It uses
 * one fixed query, accepts only name and the supplier id as field names, sorts by name ascending
 * by default, supplies no default filter and searches on name.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.SupplierConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblSupplier;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class SupplierReader extends BaseReader<TblSupplier> {

    public SupplierReader(int start, int end, String tenant,
            HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblSupplier object) {
        return SupplierConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // subQuery is ignored, so every read uses this query.
        return Read.Query.SUPPLIER_BRANCH_COUNTRY;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Matching is case-sensitive and any other name returns null. name uses code 2 and the id
        // uses 0.
        if (field.equals("name")) {
            return new FieldSpec(Read.Field.SUPPLIER_NAME, 2);
        } else if (field.equals("supplierid")) {
            return new FieldSpec(Read.Field.SUPPLIER_SUPPLIERID, 0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.SUPPLIER_NAME,
                SortCriteria.Direction.ASCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // Null is returned, so unlike the item or staff readers, no active-only filter is
        // supplied.
        return null;
    }

    @Override
    protected String[] getSearchFields() {
        // A new array is built on each call, holding a key that getFieldSpec accepts.
        String[] strs = { "name" };
        return strs;
    }
}
