/*
 * Converts a stock record into an ordered map of id, quantity and selling price as text, with its
 * tax code nested through TaxCodeConstructor. The branch is not built by BranchConstructor but
 * reduced here to a small map holding only its id and name, and each nested part appears only when
 * shouldProcess accepts it.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblTaxCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class StockConstructor.
 */
public class StockConstructor extends BaseConstructor<TblStock> {

	/** The instance. */
	private static StockConstructor INSTANCE = null;

	/**
	 * Instantiates a new stock constructor.
	 */
	private StockConstructor() {
	}

	/**
	 * Gets the single instance of StockConstructor.
	 *
	 * @return single instance of StockConstructor
	 */
	public static StockConstructor getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new StockConstructor();
		}

		return INSTANCE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obtano.gazelle.server.api.handler.util.constructor.BaseConstructor#buildDAO
	 * (java.lang.Object)
	 */
	@Override
	public Map<String, Object> buildDAO(TblStock object) {

		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		resultMap.put("stockid", object.getStockId());
		resultMap.put("quantity", object.getQuantity());
		resultMap.put("sellingprice", object.getSellingPrice().toString());

		TblBranch tblBranch = object.getTblBranch();
		if (shouldProcess(tblBranch)) {
			// Building the branch map by hand keeps it to two keys, so no other branch fields or
			// collections are pulled into each stock entry.
			Map<String, Object> branchResultMap = new LinkedHashMap<String, Object>();
			branchResultMap.put("branchid", tblBranch.getBranchId());
			branchResultMap.put("name", tblBranch.getName());
			resultMap.put("branch", branchResultMap);
		}

		TblTaxCode tblTaxCode = object.getTblTaxCode();
		if (shouldProcess(tblTaxCode)) {
			resultMap.put("taxcode", TaxCodeConstructor.getInstance()
					.buildDAO(tblTaxCode));
		}

		return resultMap;
	}

}
