package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblSupplier;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class SupplierConstructor.
 */
public class SupplierConstructor extends BaseConstructor<TblSupplier> {

	/** The instance. */
	private static SupplierConstructor INSTANCE = null;

	/**
	 * Instantiates a new supplier constructor.
	 */
	private SupplierConstructor() {
	}

	/**
	 * Gets the single instance of SupplierConstructor.
	 *
	 * @return single instance of SupplierConstructor
	 */
	public static SupplierConstructor getInstance() {

		// Created on first call; later calls return the same instance.
		if (INSTANCE == null) {
			INSTANCE = new SupplierConstructor();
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
	public Map<String, Object> buildDAO(TblSupplier object) {
		// Only id and name are sent, each as returned, nulls included. No related entities are
		// added.
		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		resultMap.put("supplierid", object.getSupplierId());
		resultMap.put("name", object.getName());
		return resultMap;
	}

}
