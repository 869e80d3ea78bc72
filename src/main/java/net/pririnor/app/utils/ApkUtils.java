package net.pririnor.app.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

/**
 * APK 安装、启动与使用时长工具类
 */
public class ApkUtils {

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean isAvailable(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the package inside this APK file is installed.
     */
    public static boolean isAvailable(Context context, File apk) {
        return apk != null && isAvailable(context, getPackageName(context, apk.getAbsolutePath()));
    }

    /**
     * Launches the app through its launcher intent. Does nothing when it has none.
     */
    public static void startAPP(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The package name inside an APK file, or null when the file is missing or unreadable.
     */
    public static String getPackageName(Context context, String apkPath) {
        if (!fileExists(apkPath)) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * Opens the system installer for the APK (a file:// Uri, which MApplication allows).
     */
    public static void install(Context context, String apkPath) {
        if (!fileExists(apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Total foreground time of the package in ms, from usage stats aggregated from the epoch up to
     * now (so the value only grows; callers subtract an earlier reading). 0 when there is none or
     * usage access is not granted.
     */
    public static long getPkgForegroundTime(Context context, String packageName) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(0, System.currentTimeMillis());
        UsageStats s = stats == null ? null : stats.get(packageName);
        return s == null ? 0 : s.getTotalTimeInForeground();
    }

    /**
     * Whether a file exists at this path; false for null or "".
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
