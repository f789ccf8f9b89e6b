/*
 * Rounds a double to two decimal places, half up.
 */
package com.briretia.weichat.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts with two decimals.
 */
public class MyBigDecimal {
    /** e.g. 17.0 gives 17.00 and 0.1 + 0.2 gives 0.30. */
    public static BigDecimal format(double value) {
        // Going through Double.toString keeps the short decimal text, so 2.675 rounds to 2.68, not
        // 2.67.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP);
    }
}
