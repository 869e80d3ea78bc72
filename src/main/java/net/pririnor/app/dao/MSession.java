package net.pririnor.app.dao;

import android.content.Context;
import android.content.SharedPreferences;

import net.pririnor.app.MApplication;
import net.pririnor.app.utils.PushUtil;

/**
 * The signed-in user and the app config, kept in the SharedPreferences file "session".
 * A non-empty token means a user is signed in.
 */
public class MSession {

    private static final String PREFS = "session";
    private static final String KEY_USE_REC = "useRec";

    public static String token;
    public static String phone;
    /** Withdrawn total in yuan, formatted for display. */
    public static String money;
    /** 2 once the new-user award has been claimed. */
    public static int isHaveUserRegisterAward;
    /** URL of the user agreement page. */
    public static String userProtocol;
    public static String qq;
    public static String companyPhone;

    private static SharedPreferences prefs() {
        return MApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored values into the fields. MApplication calls this at start.
     */
    public static void load() {
        SharedPreferences sp = prefs();
        token = sp.getString("token", "");
        phone = sp.getString("phone", "");
        money = sp.getString("money", "");
        isHaveUserRegisterAward = sp.getInt("isHaveUserRegisterAward", 0);
        userProtocol = sp.getString("userProtocol", "");
        qq = sp.getString("qq", "");
        companyPhone = sp.getString("companyPhone", "");
    }

    public static void save() {
        prefs().edit()
                .putString("token", token)
                .putString("phone", phone)
                .putString("money", money)
                .putInt("isHaveUserRegisterAward", isHaveUserRegisterAward)
                .putString("userProtocol", userProtocol)
                .putString("qq", qq)
                .putString("companyPhone", companyPhone)
                .apply();
    }

    /**
     * Logout: forgets the user and the trial records, keeps the app config, and removes the push
     * alias.
     */
    public static void clear() {
        token = "";
        phone = "";
        money = "";
        isHaveUserRegisterAward = 0;
        save();
        setUseRec("");
        PushUtil.deleteAlias(MApplication.getContext());
    }

    /**
     * The trial-time records, a JSON array of ApkInfo. Empty when none are stored.
     */
    public static String getUseRec() {
        return prefs().getString(KEY_USE_REC, "");
    }

    /**
     * Stores the trial-time records at once, so they survive a restart.
     */
    public static void setUseRec(String json) {
        prefs().edit().putString(KEY_USE_REC, json).apply();
    }
}
