/*
 * Hosts a web page given by "url" and "title" Intent extras in a ProgressWebView with a custom
 * WebViewClient. doInitArgs reads the extras, doInitView wires the client and buttons, and
 * doLoadData loads the url. The client updates the title and close button when a page finishes and
 * shows an error overlay that retries on tap. It sends tel: links to the dialer, keeps http links
 * in the same view, and cancels on any SSL error. The back arrow and back key walk back through
 * web history before closing, and a long press on an image saves it through SaveUtils.
 */
package net.pririnor.app.controller.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.utils.PermissionUtil;
import net.pririnor.app.utils.SaveUtils;
import net.pririnor.app.widget.ProgressWebView;

public class WebBaseActivity extends ActivityBase {

    protected LinearLayout llWebError;
    protected ProgressWebView wb;
    protected ImageView btnLeft;
    protected TextView tvTitle;
    protected String title;
    protected String url;

    private SaveUtils utils;
    private WebView.HitTestResult hitTestResult;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_base;
    }

    @Override
    protected void doInitArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("url")) {
                // Both extras are optional. A missing url leaves the field null, and that null is
                // what doLoadData and the retry tap pass to loadUrl.
                url = getIntent().getStringExtra("url");
            }
            if (intent.hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }
        }
        // SaveUtils is created here because the long-press listener in doInitView uses it.
        utils = new SaveUtils(this);
    }

    private ImageView ivclose;

    boolean flag = false;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        wb = $(R.id.wb);
        btnLeft = $(R.id.ivBack);
        llWebError = $(R.id.llWebError);
        ivclose = $(R.id.ivclose);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }

        btnLeft.setVisibility(View.VISIBLE);

        ivclose.setOnClickListener(v -> finish());

        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page's own title replaces the Intent title once a page finishes. The
                // case-insensitive compare skips the reset when only the case differs.
                if (!tvTitle.getText().toString().equalsIgnoreCase(view.getTitle())) {
                    tvTitle.setText(view.getTitle());
                }

                // The close button shows only when there is history to go back through. At the
                // first page the back arrow already closes the screen.
                if (!wb.canGoBack()) {
                    ivclose.setVisibility(View.GONE);
                } else {
                    ivclose.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback shows the overlay. Tapping it reloads the starting url, not
                // the url that failed.
                showErrorPage();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The URL is sent on to the String overload below, which does the handling.
                // Returning true keeps WebView from loading the request on its own.
                if (!TextUtils.isEmpty(request.getUrl().toString())) {
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return true;
            }

            // 在WebView中继续加载网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("tel:")) {

                    // For "tel:555" the split gives ["", ":555"], and removing ":" and "/" leaves
                    // "555".
                    String[] tel = url.split("tel");
                    if (tel != null && tel.length >= 2) {
                        String telnumber = tel[1].replace(":", "").replaceAll("/", "");
                        callPhone(WebBaseActivity.this, telnumber);
                    }
                    return true;
                } else if (!TextUtils.isEmpty(url) && (url.contains("http") || url.contains("https"))) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate error never shows.
                handler.cancel();
            }
        });

        llWebError.setOnClickListener(v -> {
            hideErrorPage();
            wb.loadUrl(url);
        });

        btnLeft.setOnClickListener(v -> {
            if (wb.canGoBack()) {
                wb.goBack();
            } else {
                finish();
            }
        });


        // A long press on an image or image link saves the image URL given by getExtra. Other long
        // presses return false, so default handling goes on.
        wb.setOnLongClickListener(v -> {
            hitTestResult = wb.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                    || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                utils.save(hitTestResult.getExtra());
                return true;
            }
            return false;
        });
    }

    /**
     * load data .
     */
    @Override
    protected void doLoadData() {
        // Loads the url taken from the Intent in doInitArgs.
        wb.loadUrl(url);
    }

    protected void showErrorPage() {
        llWebError.setVisibility(View.VISIBLE);
    }

    protected void hideErrorPage() {
        llWebError.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in web history first and finishes only at the first page, the
        // same as the back arrow. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is consumed by returning true even if going back throws, and the exception
            // is only printed.
            try {
                if (wb.canGoBack()) {
                    wb.goBack();
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拨打电话
     *
     * @param activity 页面
     * @param phone    电话号码
     */
    private static void callPhone(Activity activity, String phone) {
        PermissionUtil.getInstance().askCallphone(granted -> {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
            // resolveActivity skips the start when no app can handle it.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the ProgressWebView.
        wb.onActivityResult(requestCode, resultCode, data);
    }


}
