package net.pririnor.app.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 通用设置
 */
public class WebUtilM {

    private static WebUtilM instance;

    private WebUtilM() {
    }

    public static synchronized WebUtilM getInstance() {
        if (instance == null) {
            instance = new WebUtilM();
        }
        return instance;
    }

    /**
     * JavaScript, DOM storage and file access on, the default cache mode, and pages laid out on
     * a wide viewport that fits the screen.
     */
    public void initParams(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
