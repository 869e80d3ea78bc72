package net.pririnor.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;

import java.io.File;

import net.pririnor.app.dao.MSession;
import net.pririnor.app.utils.PushUtil;

/**
 * Holds the application context for the static utilities and starts the SDKs.
 */
public class MApplication extends Application {

    private static Context context;

    /**
     * The application context, set first thing in onCreate.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        MSession.load();
        OkGo.getInstance().init(this);
        // Downloads go to the app's external downloads folder, or to files/download when there is
        // no external storage.
        File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = new File(getFilesDir(), "download");
        }
        folder.mkdirs();
        OkDownload.getInstance().setFolder(folder.getAbsolutePath());
        PushUtil.init(this);
        // The camera and the installer are handed file:// Uris, so StrictMode's file-Uri check
        // (API 24+) is relaxed, as SaveUtils does.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
