package net.pririnor.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类. Every input is a timestamp in milliseconds, shown in the device time zone.
 */
public class DateUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getyMdHms(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getyMdHm(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** yyyy-MM-dd */
    public static String getyMd(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** MM-dd HH:mm:ss */
    public static String getMdHms(long time) {
        return format("MM-dd HH:mm:ss", time);
    }

    /** MM-dd */
    public static String getMd(long time) {
        return format("MM-dd", time);
    }

    /** HH:mm */
    public static String getHm(long time) {
        return format("HH:mm", time);
    }

    /** HH:mm:ss */
    public static String getHms(long time) {
        return format("HH:mm:ss", time);
    }

    /**
     * yyyy-MM-dd HH:mm, with exactly one space between the date and the time (callers split
     * there).
     */
    public static String getFormatDate(long time) {
        return getyMdHm(time);
    }

    /** A day header, e.g. 2024年03月05日. */
    public static String getFormatDate2(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /** The month of the timestamp, 1-12. */
    public static int getMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MONTH) + 1;
    }

    /** The current month, 1-12 (the same scale as getMonth). */
    public static int getCurrMonth() {
        return getMonth(System.currentTimeMillis());
    }

    /** Whether both timestamps fall on the same calendar day. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole days (24 h each) from {@code from} until {@code to}; 36 hours give 1. Negative when
     * {@code to} is earlier.
     */
    public static int getSpaceDay(long from, long to) {
        return (int) ((to - from) / DAY);
    }

    /**
     * Countdown text for the time left: "mm:ss" under an hour, "HH:mm:ss" from an hour up; 754000
     * ms gives "12:34" and 3723000 ms gives "01:02:03". Negative values count as 0.
     */
    public static String getCountTime(long millisLeft) {
        long seconds = Math.max(0, millisLeft) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
