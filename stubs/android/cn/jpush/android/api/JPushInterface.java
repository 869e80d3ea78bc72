// Stand-in for JPush's JPushInterface (cn.jpush.android.api), the push service SDK. The push
// service is not here: the stand-in keeps the device alias the app sets (SharedPreferences "jpush",
// key "alias") so it can be read back with getAlias.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

/** Push registration: keeps the alias. */
public class JPushInterface {

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /** Starts the push client; here it only opens the alias store. */
    public static void init(Context context) {
        prefs(context);
    }

    /** Sets the alias of this device; sequence identifies the request and is not used further. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    /** Clears the alias. */
    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    /** The alias set last, or null when none. */
    public static String getAlias(Context context) {
        return prefs(context).getString("alias", null);
    }
}
