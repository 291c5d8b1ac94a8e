/*
 * Maps a branch to a map of its display fields and tax flag, then nests its tax code, country and
 * terminals by calling the other constructors' shared instances. Each nested key appears only when
 * the related value passed its check, so consumers must treat "taxcode", "country" and "terminals"
 * as optional.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BranchConstructor extends BaseConstructor<TblBranch> {
    /**
     * Created on the first getInstance call and reused afterwards; the mapper holds no per-call
     * state.
     */
    private static BranchConstructor INSTANCE = null;

    private BranchConstructor() {
    }

    public static BranchConstructor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BranchConstructor();
        }
        return INSTANCE;
    }

    @Override
    public Map<String, Object> buildDAO(TblBranch object) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        resultMap.put("branchid", object.getBranchId());
        resultMap.put("name", object.getName());
        resultMap.put("code", object.getCode());
        resultMap.put("displayname", object.getDisplayName());
        resultMap.put("displayaddress1", object.getDisplayAddress1());
        resultMap.put("displayaddress2", object.getDisplayAddress2());
        resultMap.put("displayheader", object.getDisplayHeader());
        resultMap.put("displayfooter", object.getDisplayFooter());
        resultMap.put("displayphone", object.getDisplayPhone());
        resultMap.put("priceincludestax", object.isPriceIncludesTax());

        TblTaxCode tblTaxCode = object.getTblTaxCode();
        if (shouldProcess(tblTaxCode)) {
            resultMap.put("taxcode", TaxCodeConstructor.getInstance().buildDAO(tblTaxCode));
        }

        TblCountry tblCountry = object.getTblCountry();
        // The country is checked only for null, not with shouldProcess, so a proxied country still
        // reaches CountryConstructor.
        if (tblCountry != null) {
            try {
                resultMap.put("country", CountryConstructor.getInstance().buildDAO(tblCountry));
            } catch (Exception e) {
                // The country is left out if it cannot be built
            }
        }

        // The set is copied to a list because buildDAOList takes a List; order follows the set's
        // iteration order, and an empty loaded set gives an empty "terminals" list.
        Set<TblTerminal> tblTerminals = object.getTblTerminals();
        if (shouldProcess(tblTerminals)) {
            List<TblTerminal> tblTerminalList = new ArrayList<>();
            for (TblTerminal tblTerminal : tblTerminals) {
                tblTerminalList.add(tblTerminal);
            }
            resultMap.put("terminals", TerminalConstructor.getInstance().buildDAOList(tblTerminalList));
        }

        return resultMap;
    }
}
