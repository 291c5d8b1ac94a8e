/*
 * Maps a discount to its name, time window, quantity and percent, then adds the item, brand, class
 * and customer group it targets and the branches it applies to, each only when loaded. Item,
 * brand, class and group go through their own constructors, while branches are written inline.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiscountConstructor extends BaseConstructor<TblDiscount> {
    private static DiscountConstructor INSTANCE = null;

    private DiscountConstructor() {
    }

    public static DiscountConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DiscountConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblDiscount object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("discountid", object.getDiscountId());
        resultMap.put("name", object.getName());
        // Start and end are written as epoch milliseconds from Date.getTime, so both dates must be
        // set; a start one second after the epoch gives 1000.
        resultMap.put("startdatetime", object.getStartDateTime().getTime());
        resultMap.put("enddatetime", object.getEndDateTime().getTime());
        resultMap.put("itemquantity", object.getItemQuantity());
        resultMap.put("percent", object.getPercent());

        // The item map comes from ItemConstructor and so can itself contain brand, class, stocks
        // and quick keys when those are loaded.
        TblItem tblItem = object.getTblItem();
        if (shouldProcess(tblItem)) {
            resultMap.put("item", ItemConstructor.getInstance().buildDAO(tblItem));
        }

        TblBrand tblBrand = object.getTblBrand();
        if (shouldProcess(tblBrand)) {
            resultMap.put("brand", BrandConstructor.getInstance().buildDAO(tblBrand));
        }

        TblClass tblClass = object.getTblClass();
        if (shouldProcess(tblClass)) {
            resultMap.put("class", ClassConstructor.getInstance().buildDAO(tblClass));
        }

        TblCustomerGroup tblCustomerGroup = object.getTblCustomerGroup();
        if (shouldProcess(tblCustomerGroup)) {
            resultMap.put("customergroup", CustomerGroupConstructor.getInstance().buildDAO(tblCustomerGroup));
        }

        // Each branch is reduced to id and name instead of going through BranchConstructor, so its
        // tax code, country and terminals are not included; two branches give a two-element
        // "branches" list.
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
