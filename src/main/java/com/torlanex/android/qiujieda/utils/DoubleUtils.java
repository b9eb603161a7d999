/*
 * Each operation converts both doubles to BigDecimal through their shortest decimal text, works
 * exactly, then converts back to double.
 */
package com.torlanex.android.qiujieda.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic for the formula calculators, so 0.1 + 0.2 gives 0.3. Quotients are rounded to
 * DIV_SCALE places, so equal ratios compare equal with ==.
 */
public class DoubleUtils {
    private static final int DIV_SCALE = 10;

    private DoubleUtils() {
    }

    public static double sum(double d1, double d2) {
        // Double.toString(0.1) is "0.1", whereas new BigDecimal(0.1) would carry the binary error;
        // NaN or infinity makes the constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
    }

    public static double sub(double d1, double d2) {
        return new BigDecimal(Double.toString(d1)).subtract(new BigDecimal(Double.toString(d2))).doubleValue();
    }

    public static double mul(double d1, double d2) {
        // mul(1.1, 1.1) gives 1.21, not 1.2100000000000002.
        return new BigDecimal(Double.toString(d1)).multiply(new BigDecimal(Double.toString(d2))).doubleValue();
    }

    /** d1 / d2 rounded half-up to DIV_SCALE places; ArithmeticException when d2 is 0. */
    public static double div(double d1, double d2) {
        // Example: div(1, 3) and div(2, 6) both give 0.3333333333.
        return new BigDecimal(Double.toString(d1))
                .divide(new BigDecimal(Double.toString(d2)), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
