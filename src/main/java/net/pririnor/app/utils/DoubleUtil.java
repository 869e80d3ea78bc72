package net.pririnor.app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算
 */
public class DoubleUtil {

    /**
     * a / b rounded half-up to {@code scale} decimal places, e.g. div(1250, 100, 2) = 12.5 and
     * div(5000, 100, 0) = 50.
     */
    public static double div(double a, double b, int scale) {
        return BigDecimal.valueOf(a)
                .divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP)
                .doubleValue();
    }
}
