/*
 * Configures BaseReader for item records, with ItemConstructor mapping each TblItem. It is the
 * only reader here that picks its query from subQuery, choosing between a plain stock query and a
 * variant that also joins quick keys. The other overrides give the accepted field names, a default
 * sort by name ascending, an active-only default filter and three search fields. Constructor
 * arguments go straight to the superclass.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.ItemConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblItem;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class ItemReader extends BaseReader<TblItem> {

    public ItemReader(int start, int end, String tenant, HttpServlet servlet,
            HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblItem object) {
        return ItemConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // The null check has to come first, because calling equalsIgnoreCase on a null subQuery
        // would throw. Null and "" both get the plain stock query.
        if (subQuery == null || subQuery.isEmpty()) {
            return Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK;
        }
        // The match ignores case, so "QuickKey" or "QUICKKEY" selects the quickkey variant. Any
        // other text, such as "stock", falls through to the same query as the empty case.
        if (subQuery.equalsIgnoreCase("quickkey")) {
            return Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_QUICKKEY_STOCK;
        } else {
            return Read.Query.ITEM_BRANCH_BRAND_BRANDSUPPLIER_CLASS_COUNTRY_STOCK;
        }
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Unlike subQuery, field names are matched case-sensitively, and unknown names return
        // null. hasvariations is the only field here with code 4; name, barcode, class and brand
        // use 2, and the ids use 0.
        if (field.equals("name")) {
            return new FieldSpec(Read.Field.ITEM_NAME, 2);
        } else if (field.equals("barcode")) {
            return new FieldSpec(Read.Field.ITEM_BARCODE, 2);
        } else if (field.equals("branchid")) {
            return new FieldSpec(Read.Field.BRANCH_BRANCHID, 0);
        } else if (field.equals("variationgroupitemid")) {
            return new FieldSpec(Read.Field.VARIATIONGROUP_ITEMID, 0);
        } else if (field.equals("hasvariations")) {
            return new FieldSpec(Read.Field.ITEM_HASVARIATIONS, 4);
        } else if (field.equals("class")) {
            return new FieldSpec(Read.Field.CLASS_NAME, 2);
        } else if (field.equals("brand")) {
            return new FieldSpec(Read.Field.BRAND_NAME, 2);
        } else if (field.equals("itemid")) {
            return new FieldSpec(Read.Field.ITEM_ITEMID, 0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.ITEM_NAME,
                SortCriteria.Direction.ASCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // The default filter matches only rows whose ITEM_ACTIVE equals true.
        return new BooleanFilter<Read.Field>(Read.Field.ITEM_ACTIVE,
                BooleanFilter.Qualifier.EQUALS, true);
    }

    @Override
    protected String[] getSearchFields() {
        // All three entries are keys that getFieldSpec resolves. "brand" maps to BRAND_NAME from
        // the joined brand, not to an item column.
        String[] strs = { "name", "barcode", "brand" };
        return strs;
    }

}
