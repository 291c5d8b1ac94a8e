/*
 * Maps a customer group to an ordered map of its id, name and level; the customer, discount and
 * promotion mappers nest this map under "customergroup".
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblCustomerGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerGroupConstructor extends BaseConstructor<TblCustomerGroup> {
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static CustomerGroupConstructor INSTANCE = null;

    private CustomerGroupConstructor() {
    }

    public static CustomerGroupConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CustomerGroupConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblCustomerGroup object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("customergroupid", object.getCustomerGroupId());
        resultMap.put("name", object.getName());
        resultMap.put("level", object.getLevel());
        return resultMap;
    }
}
