package net.pririnor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.pririnor.app.controller.home.LoginActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.widget.ext.Act1;

/**
 * 登录检查
 */
public class LoginUtil {

    private final Context mContext;

    public LoginUtil(Context context) {
        mContext = context;
    }

    /**
     * Logged in (a session token is set): cb gets true. Otherwise the login screen opens and cb
     * gets false, so the user taps again after logging in.
     */
    public void checkLogin(Act1<Boolean> cb) {
        if (!TextUtils.isEmpty(MSession.token)) {
            cb.run(true);
            return;
        }
        Intent intent = new Intent(mContext, LoginActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        cb.run(false);
    }
}
