package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblTaxCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class TaxCodeConstructor.
 */
public class TaxCodeConstructor extends BaseConstructor<TblTaxCode> {

	/** The instance. */
	private static TaxCodeConstructor INSTANCE = null;

	/**
	 * Instantiates a new tax code constructor.
	 */
	private TaxCodeConstructor() {
	}

	/**
	 * Gets the single instance of TaxCodeConstructor.
	 *
	 * @return single instance of TaxCodeConstructor
	 */
	public static TaxCodeConstructor getInstance() {

		// Created on first call; later calls return the same instance.
		if (INSTANCE == null) {
			INSTANCE = new TaxCodeConstructor();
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
	public Map<String, Object> buildDAO(TblTaxCode object) {
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		resultMap.put("taxcodeid", object.getTaxCodeId());
		resultMap.put("name", object.getName());
		// The three rates are put as their own values, not converted to strings the way sale
		// amounts are.
		resultMap.put("taxrate", object.getTaxRate());
		resultMap.put("taxrate1", object.getTaxRate1());
		resultMap.put("taxrate2", object.getTaxRate2());
		resultMap.put("compoundtaxrate2", object.isCompoundTaxRate2());
		return resultMap;
	}
}
