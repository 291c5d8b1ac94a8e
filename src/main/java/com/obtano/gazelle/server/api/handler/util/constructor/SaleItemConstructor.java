/*
 * Converts one sale line into an ordered map of its id, quantity, unit tax and unit price as text,
 * description and a derived collected flag, and nests the linked item through ItemConstructor when
 * shouldProcess accepts it.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class SaleItemConstructor.
 */
public class SaleItemConstructor extends BaseConstructor<TblSaleItem> {

	/** The instance. */
	private static SaleItemConstructor INSTANCE = null;

	/**
	 * Instantiates a new sale item constructor.
	 */
	private SaleItemConstructor() {
	}

	/**
	 * Gets the single instance of SaleItemConstructor.
	 *
	 * @return single instance of SaleItemConstructor
	 */
	public static SaleItemConstructor getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new SaleItemConstructor();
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
	public Map<String, Object> buildDAO(TblSaleItem object) {
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

		resultMap.put("saleitemid", object.getSaleItemId());
		resultMap.put("quantity", object.getQuantity());
		resultMap.put("unittax", object.getUnitTax().toString());
		resultMap.put("unitsell", object.getUnitSell().toString());
		// Collected is derived rather than read from a field: it is true only when nothing is left
		// pending, e.g. quantity 5 with pending 0 gives true, while pending 2 gives false.
		resultMap.put("collected",
				object.getPendingCollectionQuantity() == 0 ? true : false);
		resultMap.put("itemdescription", object.getItemDescription());
		TblItem tblItem = object.getTblItem();
		if (shouldProcess(tblItem)) {
			resultMap.put("item",
					ItemConstructor.getInstance().buildDAO(tblItem));
		}

		return resultMap;
	}

}
