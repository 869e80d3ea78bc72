/*
 * Shows a web page inside a tab, with a toolbar and an error layout. doInitArgs ends with url set
 * to a fixed address whatever the arguments hold, and doLoadData loads that address directly. Load
 * errors reveal the error layout. Tapping it hides the layout and runs loadUrl, which first probes
 * the address on a background thread without following redirects and records in
 * isFirstPageRedirect whether the answer was 302. The WebViewClient reads that flag on the next
 * navigation not caused by a tap, loads that address itself and clears the flag.
 */
package net.pririnor.app.controller.fragment;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.pririnor.app.R;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.widget.ProgressWebView;
import net.pririnor.app.widget.ext.Act1;

public class SaveFragment extends FragmentBase {

    /**
     * Set by the probe in loadUrl and cleared by the first non-tap navigation that sees it set.
     */
    private boolean isFirstPageRedirect = false;
    private String title,url;
    private ProgressWebView wb;
    private Toolbar toolbar;
    private LinearLayout llWebError;
    private TextView tvTitle;
    private ImageView btnRight;
    private Toolbar mToolbar;

    /**
     * Only the title goes into the arguments; the "url" key that doInitArgs checks is never set
     * here.
     */
    public static SaveFragment newInstance(String param1) {
        SaveFragment fragment = new SaveFragment();
        Bundle args = new Bundle();
        args.putString("title", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取 Activity 传递过来的参数
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void doInitArgs() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
        }
        url = "http://h5.example:8099/h5/html/contactUs/contactUs.html";

    }


    @Override
    protected boolean immersionEnabled() {
        return false;
    }


    @Override
    protected void doInitView(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        tvTitle = rootView.findViewById(R.id.tvTitle);

        wb = rootView.findViewById(R.id.wb);
        llWebError = rootView.findViewById(R.id.llWebError);

        wb.getSettings().setAppCacheEnabled(false);
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // JavaScript stays at the WebView default until a page finishes loading, and is
                // switched on from then on.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On API 23+ errors are handled by the WebResourceRequest overload
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                showErrorPage();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is also called for failing subresources, so a single failed image
                // or script shows the error layout over the page.
                showErrorPage();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Log.e("TAG", "shouldOverrideUrlLoading: " + url);
                // The String overload decides, so WebView loads the request itself unless that
                // overload took it over. An empty address is not loaded.
                if (!TextUtils.isEmpty(request.getUrl().toString())) {
                    return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hit = view.getHitTestResult();
                Log.e("TAG", "shouldOverrideUrlLoading: " + url);
                // UNKNOWN_TYPE means the navigation did not come from a tap, as with a server
                // redirect. The flag is cleared, so this happens once per probe.
                if (isFirstPageRedirect && hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    isFirstPageRedirect = false;
                    wb.loadUrl(url);
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // Retrying goes through the redirect probe, unlike the first load in doLoadData.
        llWebError.setOnClickListener(v -> {
            hideErrorPage();
            loadUrl();
        });

    }

    @Override
    protected void doLoadData() {
        // Loads without the redirect probe, so isFirstPageRedirect is still false for this first
        // load.
        wb.loadUrl(url);

    }

    protected void showErrorPage() {
        llWebError.setVisibility(View.VISIBLE);
    }

    private void loadUrl() {
        isPageRedirect(url, r -> {
            isFirstPageRedirect = r;
            // The probe callback runs on the worker thread, so the load is posted to the main
            // thread, where WebView calls must be made.
            CallUtil.mainCall(() -> wb.loadUrl(url));
        });

    }

    protected void hideErrorPage() {
        llWebError.setVisibility(View.GONE);
    }

    private void isPageRedirect(String url, Act1<Boolean> act) {
        // Each probe gets its own new thread, and act is called from that thread, not from the
        // caller's.
        new Thread(() -> {
            URL url1 = null;
            HttpURLConnection conn = null;
            try {
                url1 = new URL(url);
                conn = (HttpURLConnection) url1.openConnection();
                conn.setUseCaches(false);
                // Redirects are not followed, so the redirect status itself is seen rather than
                // the status of the final page.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                int code = conn.getResponseCode();
                // Only 302 counts as a redirect. A 301, 303 or 307, and every other code, report
                // false, as does an IOException such as a connect or read timeout after 10
                // seconds.
                if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    if (act != null) {
                        act.run(true);
                    }
                } else {
                    if (act != null) {
                        act.run(false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (act != null) {
                    act.run(false);
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    @Override
    protected void immersionInit() {
        StatusBarUtil.initStatusBar(this,toolbar,true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar setup is repeated each time the tab is shown again.
        if (!hidden) {
            immersionInit();
        }
    }

    /**
     * 设置根布局资源 id
     *
     * @return 布局layout
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_base;
    }
}
