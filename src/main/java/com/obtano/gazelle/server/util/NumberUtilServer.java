package com.obtano.gazelle.server.util;

import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtilServer {

    /**
     * format to 2 decimal place
     *
     * @param d input double
     * @return formatted string
     */
    public static String format2DP(double d) {
        // The double's exact binary value is first rounded to NumberUtil's math context and then
        // to two places. The result therefore depends on that context's precision.
        return format2DP(new BigDecimal(d, NumberUtil.getMathContext()));
    }

    /**
     * format to 2 decimal place with RoundingMode.HALF_UP
     *
     * @param d input BigDecimal
     * @return formatted string
     */
    public static String format2DP(BigDecimal d) {
        // Always gives two digits after the point, for example 3 gives "3.00" and 1.005 gives
        // "1.01".
        return d.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * format to 4 decimal place with RoundingMode.HALF_UP
     *
     * @param d input BigDecimal
     * @return formatted string
     */
    public static String format4DP(BigDecimal d) {
        // For example 2.00005 gives "2.0001" and 7 gives "7.0000".
        return d.setScale(4, RoundingMode.HALF_UP).toString();
    }
}
