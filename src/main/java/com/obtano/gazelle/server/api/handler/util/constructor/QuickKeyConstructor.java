/*
 * Maps a quick key to its section, priority and colours in two ways: buildDAO also nests the full
 * item map when the item is loaded, while buildDAOFromItem gives the same fields without the item,
 * for use inside an item's map.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblQuickKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuickKeyConstructor extends BaseConstructor<TblQuickKey> {
    private static QuickKeyConstructor INSTANCE = null;

    private QuickKeyConstructor() {
    }

    public static QuickKeyConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QuickKeyConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblQuickKey object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("quickkeyid", object.getQuickKeyId());
        resultMap.put("section", object.getSection());
        resultMap.put("priority", object.getPriority());
        resultMap.put("color", object.getColor());
        resultMap.put("backgroundcolor", object.getBackgroundColor());

        // The nested item map can itself include this key's quick-key list, built through
        // buildDAOFromItem, so the nesting stops there.
        TblItem tblItem = object.getTblItem();
        if (shouldProcess(tblItem)) {
            resultMap.put("item", ItemConstructor.getInstance().buildDAO(tblItem));
        }
        return resultMap;
    }

    /**
     * Called by ItemConstructor for each quick key; leaving the item out keeps the item map from
     * being nested again inside its own quick keys.
     */
    public Map<String, Object> buildDAOFromItem(TblQuickKey object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("quickkeyid", object.getQuickKeyId());
        resultMap.put("section", object.getSection());
        resultMap.put("priority", object.getPriority());
        resultMap.put("color", object.getColor());
        resultMap.put("backgroundcolor", object.getBackgroundColor());
        return resultMap;
    }
}
