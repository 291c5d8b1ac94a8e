/*
 * Maps a country to an ordered map of its id, name, currency and currency code; the branch and
 * customer mappers nest this map under their "country" key.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblCountry;

import java.util.LinkedHashMap;
import java.util.Map;

public class CountryConstructor extends BaseConstructor<TblCountry> {
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static CountryConstructor INSTANCE = null;

    private CountryConstructor() {
    }

    public static CountryConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CountryConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblCountry object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("countryid", object.getCountryId());
        resultMap.put("name", object.getName());
        resultMap.put("currency", object.getCurrency());
        resultMap.put("currencycode", object.getCurrencyCode());
        return resultMap;
    }
}
