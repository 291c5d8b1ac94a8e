/*
 * Configures BaseReader for sales, with SaleConstructor mapping each TblSale. A single fixed query
 * is used for every read. Accepted fields cover the sale's id, datetime and receipt number, plus
 * branch, terminal, customer and staff values from joined tables. The default order is by
 * datetime, newest first. There is no default filter, and both the receipt number and the customer
 * name are searched.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.SaleConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblSale;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class SaleReader extends BaseReader<TblSale> {

    public SaleReader(int start, int end, String tenant, HttpServlet servlet,
            HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblSale object) {
        return SaleConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // subQuery is ignored, so every read uses this query.
        return Read.Query.SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_ITEM_TERMINAL;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Matching is case-sensitive and unknown names return null. datetime uses code 1, the ids
        // use 0, and receiptno, customer and staff use 2. customer and staff resolve to the joined
        // customer's name and the staff username.
        if (field.equals("saleid")) {
            return new FieldSpec(Read.Field.SALE_SALEID, 0);
        } else if (field.equals("datetime")) {
            return new FieldSpec(Read.Field.SALE_DATETIME, 1);
        } else if (field.equals("branchid")) {
            return new FieldSpec(Read.Field.BRANCH_BRANCHID, 0);
        } else if (field.equals("terminalid")) {
            return new FieldSpec(Read.Field.TERMINAL_TERMINALID, 0);
        } else if (field.equals("receiptno")) {
            return new FieldSpec(Read.Field.SALE_RECEIPTNO, 2);
        } else if (field.equals("customer")) {
            return new FieldSpec(Read.Field.CUSTOMER_NAME, 2);
        } else if (field.equals("staff")) {
            return new FieldSpec(Read.Field.STAFF_USERNAME, 2);
        } else if (field.equals("customerid")) {
            return new FieldSpec(Read.Field.CUSTOMER_CUSTOMERID, 0);
        } else if (field.equals("staffid")) {
            return new FieldSpec(Read.Field.STAFF_STAFFID, 0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        // Descending order puts the latest sale first; the same column is reachable through the
        // "datetime" key.
        return new SortCriteria(Read.Field.SALE_DATETIME,
                SortCriteria.Direction.DESCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // Null is returned, so no default filter is supplied.
        return null;
    }

    @Override
    protected String[] getSearchFields() {
        // Both entries are keys that getFieldSpec resolves to code-2 fields.
        String[] strs = { "receiptno", "customer" };
        return strs;
    }
}
