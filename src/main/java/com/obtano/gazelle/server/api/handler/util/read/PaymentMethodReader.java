/*
 * Configures BaseReader for payment methods, with PaymentMethodConstructor mapping each
 * TblPaymentMethod. It supplies one fixed query, three accepted field names, a default sort by
 * name ascending, an active-only default filter and a single search field. Constructor arguments
 * are passed through unchanged.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.handler.util.constructor.PaymentMethodConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class PaymentMethodReader extends BaseReader<TblPaymentMethod> {

    public PaymentMethodReader(int start, int end, String tenant,
            HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblPaymentMethod object) {
        return PaymentMethodConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // The same query is returned for any subQuery, null included.
        return Read.Query.PAYMENTMETHOD_;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // The lookup is case-sensitive. attributes shares code 2 with name, the id uses 0, and any
        // other name, including "active", returns null.
        if (field.equals("name")) {
            return new FieldSpec(Read.Field.PAYMENTMETHOD_NAME, 2);
        } else if (field.equals("attributes")) {
            return new FieldSpec(Read.Field.PAYMENTMETHOD_ATTRIBUTES,
                    2);
        } else if (field.equals("paymentmethodid")) {
            return new FieldSpec(Read.Field.PAYMENTMETHOD_PAYMENTMETHODID,
                    0);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.PAYMENTMETHOD_NAME,
                SortCriteria.Direction.ASCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // The default filter matches only rows whose PAYMENTMETHOD_ACTIVE equals true.
        return new BooleanFilter<Read.Field>(Read.Field.PAYMENTMETHOD_ACTIVE,
                BooleanFilter.Qualifier.EQUALS, true);
    }

    @Override
    protected String[] getSearchFields() {
        // A new single-entry array is built on each call. "name" is a key that getFieldSpec
        // accepts.
        String[] strs = { "name" };
        return strs;
    }

}
