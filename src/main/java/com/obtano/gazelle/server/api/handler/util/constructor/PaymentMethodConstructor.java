/*
 * Maps a payment method to an ordered map of its id, name, display value and attributes, with no
 * nested entities.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblPaymentMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentMethodConstructor extends BaseConstructor<TblPaymentMethod> {
    /**
     * Shared instance made on first use.
     */
    private static PaymentMethodConstructor INSTANCE = null;

    private PaymentMethodConstructor() {
    }

    public static PaymentMethodConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PaymentMethodConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblPaymentMethod object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("paymentmethodid", object.getPaymentMethodId());
        resultMap.put("name", object.getName());
        resultMap.put("display", object.getDisplay());
        // The attributes value is put into the map exactly as the getter returns it, without
        // conversion.
        resultMap.put("attributes", object.getAttributes());
        return resultMap;
    }
}
