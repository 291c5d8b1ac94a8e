/*
 * Maps an item to its basic sale fields, then adds a reference to its variation group item and its
 * brand, class, stocks and quick keys when each is loaded. Brand, class and stocks use their own
 * constructors; quick keys use the item-side variant of QuickKeyConstructor, which leaves out the
 * item, so item and quick key maps do not nest inside each other.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.entity.TblStock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemConstructor extends BaseConstructor<TblItem> {
    private static ItemConstructor INSTANCE = null;

    private ItemConstructor() {
    }

    public static ItemConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ItemConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblItem object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("itemid", object.getItemId());
        resultMap.put("name", object.getName());
        resultMap.put("barcode", object.getBarcode());
        resultMap.put("image", object.getImage());
        // The base selling price is sent in its string form, so its getter must not return null.
        resultMap.put("basesellingprice", object.getBaseSellingPrice().toString());
        resultMap.put("taxable", object.isTaxable());
        resultMap.put("hasvariations", object.isHasVariations());

        // Only the id of the group item is written, not its full map, so the group's own fields
        // and links are not repeated.
        TblItem tblItem = object.getTblItem();
        if (shouldProcess(tblItem)) {
            Map<String, Object> varGroupResultMap = new LinkedHashMap<>();
            varGroupResultMap.put("itemid", tblItem.getItemId());
            resultMap.put("variationgroup", varGroupResultMap);
        }

        // The brand is reached through the brand-supplier link, so both the link and the brand
        // must pass shouldProcess.
        if (shouldProcess(object.getTblBrandTblSupplier())) {
            TblBrand tblBrand = object.getTblBrandTblSupplier().getTblBrand();
            if (shouldProcess(tblBrand)) {
                resultMap.put("brand", BrandConstructor.getInstance().buildDAO(tblBrand));
            }
        }

        if (shouldProcess(object.getTblClass())) {
            TblClass tblClass = object.getTblClass();
            if (shouldProcess(tblClass)) {
                resultMap.put("class", ClassConstructor.getInstance().buildDAO(tblClass));
            }
        }

        // Copied to a list because buildDAOList needs a List; order follows the set's iteration
        // order.
        Set<TblStock> tblStocks = object.getTblStocks();
        if (shouldProcess(tblStocks)) {
            List<TblStock> tblStockList = new ArrayList<>();
            for (TblStock tblStock : tblStocks) {
                tblStockList.add(tblStock);
            }
            resultMap.put("stocks", StockConstructor.getInstance().buildDAOList(tblStockList));
        }

        Set<TblQuickKey> tblQuickKeys = object.getTblQuickKeies();
        if (shouldProcess(tblQuickKeys)) {
            List<Map<String, Object>> tblQuickKeyList = new ArrayList<>();
            for (TblQuickKey tblQuickKey : tblQuickKeys) {
                tblQuickKeyList.add(QuickKeyConstructor.getInstance().buildDAOFromItem(tblQuickKey));
            }
            resultMap.put("quickkeys", tblQuickKeyList);
        }

        return resultMap;
    }
}
