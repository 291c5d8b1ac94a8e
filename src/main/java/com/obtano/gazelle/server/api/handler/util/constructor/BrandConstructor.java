/*
 * Maps a brand to an ordered map holding only its id and name; it has no nested entities, so the
 * item and discount mappers embed it directly.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBrand;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrandConstructor extends BaseConstructor<TblBrand> {
    /**
     * Lazily created shared instance.
     */
    private static BrandConstructor INSTANCE = null;

    private BrandConstructor() {
    }

    public static BrandConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BrandConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblBrand object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("brandid", object.getBrandId());
        resultMap.put("name", object.getName());
        return resultMap;
    }
}
