/*
 * Converts one payment made against a sale into an ordered map of its id, its amount as text and
 * its reference, adding the payment method map from PaymentMethodConstructor only when
 * shouldProcess accepts it. SaleConstructor passes a sale's payments to this class's buildDAOList.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSalePayment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class SalePaymentConstructor.
 */
public class SalePaymentConstructor extends BaseConstructor<TblSalePayment> {

	/** The instance. */
	private static SalePaymentConstructor INSTANCE = null;

	/**
	 * Instantiates a new sale payment constructor.
	 */
	private SalePaymentConstructor() {
	}

	/**
	 * Gets the single instance of SalePaymentConstructor.
	 *
	 * @return single instance of SalePaymentConstructor
	 */
	public static SalePaymentConstructor getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new SalePaymentConstructor();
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
	public Map<String, Object> buildDAO(TblSalePayment object) {

		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		resultMap.put("salepaymentid", object.getSalePaymentId());
		// The amount must be non-null since toString is called on it, while the reference is put
		// without any conversion.
		resultMap.put("amount", object.getAmount().toString());
		resultMap.put("reference", object.getReference());
		TblPaymentMethod tblPaymentMethod = object.getTblPaymentMethod();
		if (shouldProcess(tblPaymentMethod)) {
			resultMap
					.put("paymentmethod",
							PaymentMethodConstructor.getInstance().buildDAO(
									tblPaymentMethod));
		}

		return resultMap;

	}

}
