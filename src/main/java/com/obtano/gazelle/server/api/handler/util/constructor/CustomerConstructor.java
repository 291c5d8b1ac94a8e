/*
 * Maps a customer to its contact and membership fields, then nests its country and customer group
 * through their own constructors when those are loaded, leaving either key out otherwise.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerConstructor extends BaseConstructor<TblCustomer> {
    /**
     * Lazily created shared instance, reused by every caller.
     */
    private static CustomerConstructor INSTANCE = null;

    private CustomerConstructor() {
    }

    public static CustomerConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CustomerConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblCustomer object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("customerid", object.getCustomerId());
        resultMap.put("firstname", object.getFirstName());
        resultMap.put("lastname", object.getLastName());
        resultMap.put("membershipno", object.getMembershipNo());
        resultMap.put("email", object.getEmail());
        resultMap.put("handphone", object.getHandPhone());
        resultMap.put("homephone", object.getHomePhone());
        // Points and account are written as strings via toString, so both getters must return
        // non-null values for the map to be built.
        resultMap.put("points", object.getPoints().toString());
        resultMap.put("account", object.getAccount().toString());
        resultMap.put("taxable", object.isTaxable());

        // The country is screened with shouldProcess here, so an unloaded proxy leaves the key out
        // instead of being read.
        TblCountry tblCountry = object.getTblCountry();
        if (shouldProcess(tblCountry)) {
            resultMap.put("country", CountryConstructor.getInstance().buildDAO(tblCountry));
        }

        // The group map carries id, name and level only; no further nesting happens from here.
        TblCustomerGroup tblCustomerGroup = object.getTblCustomerGroup();
        if (shouldProcess(tblCustomerGroup)) {
            resultMap.put("customergroup", CustomerGroupConstructor.getInstance().buildDAO(tblCustomerGroup));
        }
        return resultMap;
    }
}
