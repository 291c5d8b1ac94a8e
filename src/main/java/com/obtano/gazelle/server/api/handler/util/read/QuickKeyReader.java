/*
 * Configures BaseReader for quick keys, with QuickKeyConstructor mapping each TblQuickKey. Unlike
 * most readers here, it has no default filter and no search fields; it returns null for both. Its
 * default order is by priority, highest first, and it accepts only section, priority and the quick
 * key id as field names.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.QuickKeyConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblQuickKey;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class QuickKeyReader extends BaseReader<TblQuickKey> {

    public QuickKeyReader(int start, int end, String tenant,
            HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblQuickKey object) {
        return QuickKeyConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // subQuery is ignored, so every read uses this single query.
        return Read.Query.QUICKKEY_BRANCH_ITEM_STOCK;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Matching is case-sensitive and unknown names return null. section uses code 2, while
        // priority and the id use 0.
        if (field.equals("section")) {
            return new FieldSpec(Read.Field.QUICKKEY_SECTION, 2);
        } else if (field.equals("priority")) {
            return new FieldSpec(Read.Field.QUICKKEY_PRIORITY, 0);
        } else if (field.equals("quickkeyid")) {
            return new FieldSpec(Read.Field.QUICKKEY_QUICKKEYID,
                    0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        // Descending order means a key with priority 10 is listed before one with priority 2.
        return new SortCriteria(Read.Field.QUICKKEY_PRIORITY,
                SortCriteria.Direction.DESCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // Null is returned, so no default filter is supplied and inactive rows are not excluded by
        // one.
        return null;
    }

    @Override
    protected String[] getSearchFields() {
        // Null is returned here rather than an empty array, so no field is offered for search.
        return null;
    }
}
