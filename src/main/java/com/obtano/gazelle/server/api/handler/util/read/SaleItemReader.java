/*
 * Configures BaseReader for sale line items, with SaleItemConstructor mapping each TblSaleItem.
 * Besides the line's own id, the accepted fields come from the joined sale, item and customer. The
 * default order uses the parent sale's datetime, newest first. There is no default filter, and the
 * item name is the only search field.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.SaleItemConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblSaleItem;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class SaleItemReader extends BaseReader<TblSaleItem> {

    public SaleItemReader(int start, int end, String tenant,
            HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblSaleItem object) {
        return SaleItemConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // subQuery is ignored, so every read uses this query.
        return Read.Query.SALEITEM_BRANCH_CLASS_COUNTRY_CUSTOMER_ITEM_SALE;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Matching is case-sensitive and unknown names return null. "item" resolves to ITEM_NAME
        // with code 2, and every other key is an id with code 0.
        if (field.equals("saleitemid")) {
            return new FieldSpec(Read.Field.SALEITEM_SALEITEMID, 0);
        } else if (field.equals("saleid")) {
            return new FieldSpec(Read.Field.SALE_SALEID, 0);
        } else if (field.equals("itemid")) {
            return new FieldSpec(Read.Field.ITEM_ITEMID, 0);
        } else if (field.equals("item")) {
            return new FieldSpec(Read.Field.ITEM_NAME, 2);
        } else if (field.equals("customerid")) {
            return new FieldSpec(Read.Field.CUSTOMER_CUSTOMERID, 0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        // SALE_DATETIME is reachable only through this default, since getFieldSpec has no key for
        // it.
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
        // "item" is a key that getFieldSpec maps to ITEM_NAME, so searches run on the joined
        // item's name.
        String[] strs = { "item" };
        return strs;
    }
}
