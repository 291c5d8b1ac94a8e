/*
 * Maps a promotion to its name, time window and quantity and discount settings, then adds the
 * bought item, the promoted item, the customer group and the branches when each is loaded. Both
 * items go through ItemConstructor, and branches are reduced to id and name inline.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPromotion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PromotionConstructor extends BaseConstructor<TblPromotion> {
    private static PromotionConstructor INSTANCE = null;

    private PromotionConstructor() {
    }

    public static PromotionConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PromotionConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblPromotion object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("promotionid", object.getPromotionId());
        resultMap.put("name", object.getName());
        // Start and end are sent as epoch milliseconds via Date.getTime, so both must be non-null;
        // one second after the epoch gives 1000.
        resultMap.put("startdatetime", object.getStartDateTime().getTime());
        resultMap.put("enddatetime", object.getEndDateTime().getTime());
        resultMap.put("itemquantity", object.getItemQuantity());
        resultMap.put("promoitemquantity", object.getPromoItemQuantity());
        resultMap.put("promodiscount", object.getPromoDiscount());

        TblItem tblItem = object.getTblItemByItemId();
        if (shouldProcess(tblItem)) {
            resultMap.put("item", ItemConstructor.getInstance().buildDAO(tblItem));
        }

        // A second ItemConstructor call for the promoted item; when the same item is both bought
        // and promoted, its map is built twice and appears under both keys.
        TblItem promotionTblItem = object.getTblItemByPromoItemId();
        if (shouldProcess(promotionTblItem)) {
            resultMap.put("promotionitem", ItemConstructor.getInstance().buildDAO(promotionTblItem));
        }

        TblCustomerGroup tblCustomerGroup = object.getTblCustomerGroup();
        if (shouldProcess(tblCustomerGroup)) {
            resultMap.put("customergroup", CustomerGroupConstructor.getInstance().buildDAO(tblCustomerGroup));
        }

        // Branches carry only id and name, without tax code, country or terminals; an empty loaded
        // set still writes an empty "branches" list.
        Set<TblBranch> tblBranchs = object.getTblBranchs();
        if (shouldProcess(tblBranchs)) {
            List<Map<String, Object>> tblBranchList = new ArrayList<>();
            for (TblBranch tblBranch : tblBranchs) {
                Map<String, Object> branchResultMap = new LinkedHashMap<>();
                branchResultMap.put("branchid", tblBranch.getBranchId());
                branchResultMap.put("name", tblBranch.getName());
                tblBranchList.add(branchResultMap);
            }
            resultMap.put("branches", tblBranchList);
        }

        return resultMap;
    }
}
