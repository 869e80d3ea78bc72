// Stand-in for OpenInstall's AppInstallAdapter (com.fm.openinstall.listener): receives the install
// data once, on the main thread.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/** Receiver of the install data. */
public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
