/*
 * Configures BaseReader for staff records. Its output depends on who is calling: buildDAO looks up
 * the caller's context from the inherited tenant, servlet and request, and picks between
 * StaffConstructor's password-bearing and plain mappings. The other overrides give one fixed
 * query, three accepted field names, a default sort by username ascending, an active-only default
 * filter and two search fields.
 */
package com.obtano.gazelle.server.api.handler.util.read;

import com.obtano.gazelle.server.api.APIDispatcher;
import com.obtano.gazelle.server.api.handler.util.constructor.StaffConstructor;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class StaffReader extends BaseReader<TblStaff> {

    public StaffReader(int start, int end, String tenant,
            HttpServlet servlet, HttpServletRequest servletRequest) {
        super(start, end, tenant, servlet, servletRequest);
    }

    @Override
    public Map<String, Object> buildDAO(TblStaff object) {
        try {
            // The context is looked up again for each record built, so the caller's user name is
            // checked on every call.
            GazelleContext gazelleContext = APIDispatcher.getInstance()
                    .getGazelleContext(tenant, servlet, servletRequest);

            // Only the admin user gets staff records including passwords
            if (gazelleContext.getUserName().equalsIgnoreCase("Admin")) {
                // The comparison ignores case, so a user named "admin" or "ADMIN" also gets the
                // password-bearing map.
                return StaffConstructor.getInstance()
                        .buildDAOWithPassword(object);
            }
        } catch (GazelleException e) {
            // After the trace is printed, execution falls through to the plain buildDAO below, so
            // a failed context lookup yields the record without a password instead of an error.
            e.printStackTrace();
        }
        return StaffConstructor.getInstance().buildDAO(object);
    }

    @Override
    protected Read.Query getQuery(String subQuery) {
        // subQuery is ignored, so the same query is used for every staff read.
        return Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD;
    }

    @Override
    protected FieldSpec getFieldSpec(String field) {
        // Matching is case-sensitive and unknown names return null. The id uses code 0, and
        // username and email use 2.
        if (field.equals("staffid")) {
            return new FieldSpec(Read.Field.STAFF_STAFFID, 0);
        } else if (field.equals("username")) {
            return new FieldSpec(Read.Field.STAFF_USERNAME, 2);
        } else if (field.equals("email")) {
            return new FieldSpec(Read.Field.STAFF_EMAIL, 2);
        }
        return null;
    }

    @Override
    protected SortCriteria getDefaultSortCriteria() {
        return new SortCriteria(Read.Field.STAFF_USERNAME,
                SortCriteria.Direction.ASCENDING);
    }

    @Override
    protected Filter getDefaultFilter() {
        // The default filter matches only rows whose STAFF_ACTIVE equals true.
        return new BooleanFilter<Read.Field>(Read.Field.STAFF_ACTIVE,
                BooleanFilter.Qualifier.EQUALS, true);
    }

    @Override
    protected String[] getSearchFields() {
        // Both entries are keys that getFieldSpec resolves.
        String[] strs = { "username", "email" };
        return strs;
    }
}
