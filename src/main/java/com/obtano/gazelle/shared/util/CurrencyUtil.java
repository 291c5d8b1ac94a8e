/*
 * Picks a country's currency code and converts amounts using the exchange rates stored on
 * TblCountry.
 */
package com.obtano.gazelle.shared.util;

import com.obtano.gazelle.shared.entity.TblCountry;

import java.math.BigDecimal;

public class CurrencyUtil {

	/**
	 * Uses the currency field when no currency code is set, and returns null if both are null.
	 */
	public static String getCurrencyCode(TblCountry tblCountry) {
		String code = tblCountry.getCurrencyCode();
		if (code == null) {
			code = tblCountry.getCurrency();
		}
		return code;
	}

	/**
	 * Divides by the rate, so 100 at rate 4 gives 25, rounded by NumberUtil's MathContext.
	 */
	public static BigDecimal convertCurrency(BigDecimal d, double exchangeRate) {
		return d.divide(new BigDecimal(exchangeRate), NumberUtil.getMathContext());
	}

	public static double getExchangeRate(TblCountry from, TblCountry to) {
		// Takes the ratio of the target rate to the source rate: 4 / 2 gives 2.
		double exchangeRate = to.getExchangeRate() / from.getExchangeRate();
		return exchangeRate;
	}
	
	public static double getCompoundExchangeRate(double first,double second){
		double exchangeRate = first / second;
		return exchangeRate;
	}

}
