package net.pririnor.app.utils;

import net.pririnor.app.MApplication;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtils {

    /**
     * Screen width in px, from the application context.
     */
    public static int getScreenWidth() {
        return MApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
