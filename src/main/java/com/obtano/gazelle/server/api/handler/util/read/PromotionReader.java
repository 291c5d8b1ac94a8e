/*
 * Configures BaseReader for promotions, with PromotionConstructor mapping each TblPromotion. It
 * follows the same shape as the discount reader: one fixed query, field names for the promotion
 * id, its two date bounds and the customer group and branch ids, a default sort by name ascending,
 * an active-only default filter and name as the only search field.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.PromotionConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblPromotion;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class PromotionReader extends BaseReader<TblPromotion> {

    public PromotionReader(int start, int end, String tenant,
            HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblPromotion object) {
        return PromotionConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // subQuery is ignored, so every promotion read uses this query.
        return Read.Query.PROMOTION_BRANCH_CUSTOMERGROUP_ITEM;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Names match case-sensitively and unknown ones return null. The start and end datetimes
        // use code 1, the ids use 0 and name uses 2. customergroupid and branchid resolve to
        // columns of the joined tables, not of the promotion itself.
        if (field.equals("name")) {
            return new FieldSpec(Read.Field.PROMOTION_NAME, 2);
        } else if (field.equals("promotionid")) {
            return new FieldSpec(Read.Field.PROMOTION_PROMOTIONID,
                    0);
        } else if (field.equals("startdatetime")) {
            return new FieldSpec(Read.Field.PROMOTION_STARTDATETIME,
                    1);
        } else if (field.equals("enddatetime")) {
            return new FieldSpec(Read.Field.PROMOTION_ENDDATETIME,
                    1);
        } else if (field.equals("customergroupid")) {
            return new FieldSpec(Read.Field.CUSTOMERGROUP_CUSTOMERGROUPID,
                    0);
        } else if (field.equals("branchid")) {
            return new FieldSpec(Read.Field.BRANCH_BRANCHID, 0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.PROMOTION_NAME,
                SortCriteria.Direction.ASCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // The default filter matches only rows whose PROMOTION_ACTIVE equals true.
        return new BooleanFilter<Read.Field>(Read.Field.PROMOTION_ACTIVE,
                BooleanFilter.Qualifier.EQUALS, true);
    }

    @Override
    protected String[] getSearchFields() {
        // A new array is built on each call, holding a key that getFieldSpec resolves.
        String[] strs = { "name" };
        return strs;
    }
}
