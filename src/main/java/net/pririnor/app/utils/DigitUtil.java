package net.pririnor.app.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额显示格式化
 */
public class DigitUtil {

    /**
     * At most two decimals, trailing zeros dropped, leading 0 kept: 12.5 → "12.5", 2.0 → "2",
     * 0.01 → "0.01".
     */
    public static String formatDigit(double value) {
        DecimalFormat format = new DecimalFormat("0.##");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
