package net.pririnor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import net.pririnor.app.MApplication;

/**
 * App 信息工具类
 */
public class AppUtil {

    private static final String PREFS = "device";
    private static final String KEY_UUID = "uuid";
    private static String sUUID;

    /**
     * dp to px with the screen density, rounded to the nearest pixel.
     */
    public static int dip2px(int dp) {
        float density = MApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersion() {
        Context context = MApplication.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A random UUID (with dashes) made on first use and kept in SharedPreferences "device", so it
     * stays the same across restarts and logouts.
     */
    public static synchronized String getUUID() {
        if (sUUID == null) {
            SharedPreferences sp = MApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String uuid = sp.getString(KEY_UUID, null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                sp.edit().putString(KEY_UUID, uuid).apply();
            }
            sUUID = uuid;
        }
        return sUUID;
    }

    /**
     * Xiaomi's MIUI.
     */
    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Meizu's Flyme OS.
     */
    public static boolean isMeizuFlymeOS() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }
}
