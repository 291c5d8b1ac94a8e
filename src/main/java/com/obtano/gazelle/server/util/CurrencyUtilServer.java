package com.obtano.gazelle.server.util;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;

import java.math.BigDecimal;

public class CurrencyUtilServer {

	public static String formatCurrency(BigDecimal amount, TblBranch tblBranch) {
		return formatCurrency(amount, tblBranch.getTblCountry());
	}

	/**
	 * The country's currency followed by the amount to 2 places, e.g. "SGD 12.50".
	 */
	public static String formatCurrency(BigDecimal amount, TblCountry tblCountry) {
		return tblCountry.getCurrency() + " " + NumberUtilServer.format2DP(amount);
	}
}
