// Stand-in for OpenInstall (com.fm.openinstall), the install attribution service. The service is
// not here: the stand-in keeps the install data an invite link would deliver (none unless
// setInstallData is called) and hands it out through getInstall; reportRegister is logged.
package com.fm.openinstall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

/** Install data and registration reports. */
public class OpenInstall {

    private static volatile String installData;

    private OpenInstall() {
    }

    /**
     * Sets the install data (a JSON object string, e.g. {"code":"123"}) that an invite link would
     * deliver; null clears it. The channel stays null.
     */
    public static void setInstallData(String json) {
        installData = json;
    }

    /** Posts the install data to adapter.onInstall on the main thread (data null when none was set). */
    public static void getInstall(AppInstallAdapter adapter) {
        AppData appData = new AppData(null, installData);
        new Handler(Looper.getMainLooper()).post(() -> adapter.onInstall(appData));
    }

    /** Records a registration report in the log. */
    public static void reportRegister() {
        Log.i("OpenInstall", "register reported");
    }
}
