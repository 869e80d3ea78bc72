/*
 * Wraps JPush: init starts the SDK, setAlias registers the app UUID without hyphens as alias under
 * sequence 1, deleteAlias removes it.
 */
package net.pririnor.app.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送工具类
 */
public class PushUtil {

    public static void init(Context activity) {

        JPushInterface.init(activity);
    }


    public static void setAlias(Context context) {
        JPushInterface.setAlias(context, 1, AppUtil.getUUID().replace("-", ""));
    }

    public static void deleteAlias(Context context) {
        JPushInterface.deleteAlias(context, 1);
    }
}
