package net.pririnor.app.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额显示格式化
 */
public class DigitUtil {

    /**
     * At most two decimals, trailing zeros dropped, leading 0 kept: 12.5 → "12.5", 2.0 → "2",
     * 0.01 → "0.01". The decimal point is always '.', whatever the device locale.
     */
    public static String formatDigit(double value) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
