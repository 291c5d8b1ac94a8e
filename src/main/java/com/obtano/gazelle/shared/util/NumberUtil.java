/*
 * Shared money rounding: two decimals, half-up, and a 10-significant-digit context for
 * intermediate arithmetic, with comparisons that round both sides first.
 */
package com.obtano.gazelle.shared.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class NumberUtil
{
    public static final int SCALE = 2;
    public static final RoundingMode ROUNDINGMODE = RoundingMode.HALF_UP;
    public static final MathContext MATHCONTEXT = new MathContext(10, RoundingMode.HALF_UP);
    
    /**
     * Rounds both values to two decimals before equals, so 1.004 equals 1.00, and a scale
     * difference such as 1.0 against 1.00 no longer matters.
     */
    public static boolean bigDecimalEquals(BigDecimal first, BigDecimal second)
    {
        BigDecimal first_ = first.setScale(NumberUtil.SCALE, NumberUtil.ROUNDINGMODE);
        BigDecimal second_ = second.setScale(NumberUtil.SCALE, NumberUtil.ROUNDINGMODE);
        return first_.equals(second_);
    }

    public static int bigDecimalCompareTo(BigDecimal first, BigDecimal second)
    {
        BigDecimal first_ = first.setScale(NumberUtil.SCALE, NumberUtil.ROUNDINGMODE);
        BigDecimal second_ = second.setScale(NumberUtil.SCALE, NumberUtil.ROUNDINGMODE);
        return first_.compareTo(second_); 
    }
    
    /**
     * Compares magnitudes after two-decimal rounding: -3 against 2 returns 1, and -2 against 2
     * returns 0.
     */
    public static int bigDecimalAbsoluteCompareTo(BigDecimal first, BigDecimal second)
    {
        BigDecimal first_ = first;
        if (bigDecimalCompareTo(first, BigDecimal.ZERO) < 0)
        {
            first_ = BigDecimal.ZERO.subtract(first, NumberUtil.getMathContext());
        }
        
        BigDecimal second_ = second;
        if (bigDecimalCompareTo(second, BigDecimal.ZERO) < 0)
        {
            second_ = BigDecimal.ZERO.subtract(second, NumberUtil.getMathContext());
        }

        return bigDecimalCompareTo(first_, second_); 
    }
    
    public static MathContext getMathContext()
    {
        return MATHCONTEXT;
    }
}
