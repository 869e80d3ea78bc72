/*
 * A WebView that draws a thin horizontal progress bar along the top of its visible area while
 * pages load. It also asks the user about geolocation requests, sends page file-upload requests to
 * an image picker and opens new-window requests in a child WebView. The inner chrome client shows
 * and updates the bar, and onScrollChanged moves the bar so it stays at the top of the viewport. A
 * file request stores its callback in one of two fields and opens the picker. The host activity
 * must pass its onActivityResult to this view so that handleCallback can deliver the chosen Uri
 * and clear the pending request.
 */
package net.pririnor.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import net.pririnor.app.R;
import net.pririnor.app.utils.ActivityManagerUtil;
import net.pririnor.app.utils.ImagePickUtil;
import net.pririnor.app.utils.WebUtilM;

public class ProgressWebView extends WebView {

    /**
     * Child view added in the constructor; the chrome client hides it at 100% progress and shows
     * it again for any lower value.
     */
    private ProgressBar progressbar;
    /**
     * Callback from the openFileChooser overloads; a new request first completes the one it
     * replaces with null.
     */
    private ValueCallback<Uri> mFilePathCallback;
    /**
     * Callback from onShowFileChooser; it is replaced the same way and cleared once handleCallback
     * has delivered a result.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    /**
     * Created on the first showDialog with whatever activity is current at that moment, then
     * reused; onActivityResult hands results to it.
     */
    private ImagePickUtil ip;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style is a determinate bar, so the 0–100 values passed to setProgress
        // show as fill.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Height is 10 px, at (0, 0). AbsoluteLayout params are used
        // because WebView places its children at absolute coordinates.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
        // Installing the inner client here ties progress, geolocation, file chooser and popup
        // handling to it; setting a different WebChromeClient later replaces all of them.
        setWebChromeClient(new WebChromeClient());
        // 支持缩放，默认为true。
        this.getSettings().setSupportZoom(true);
        // 设置是否可缩放。
        this.getSettings().setBuiltInZoomControls(true);
        WebUtilM.getInstance().initParams(context,this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of a WebView scroll with its content, so the bar is moved to the new scroll
        // offsets (l, t). After a scroll down of 300 px the bar sits at y=300, which is the top of
        // what is visible.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 means the load is complete, so the bar is hidden. The next load's first progress
            // value below 100 makes it visible again.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // The parameters are copied into final locals so the anonymous listeners below can
            // capture them.
            final String requestOrigin = origin;
            final GeolocationPermissions.Callback requestCallback = callback;
            // The dialog is built on the current activity from ActivityManagerUtil, not on this
            // view's context. Every outcome passes retain=false, so the choice is not remembered
            // and the site is asked again next time. Cancelling the dialog with back or an outside
            // tap counts as a denial.
            new AlertDialog.Builder(ActivityManagerUtil.getInstance().getCurrentActivity())
                    .setMessage(requestOrigin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCallback.invoke(requestOrigin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            requestCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            handle(filePathCallback);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
            handle(filePathCallback);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            handle(filePathCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // An unfinished earlier request gets null, so the page sees it as cancelled rather
            // than left open forever. Returning true tells WebView that this client will call the
            // callback later.
            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray = filePathCallback;
            showDialog();
            return true;
        }

        /**
         * Same replace-then-store step as onShowFileChooser, for the single-Uri callback used by
         * older WebView versions.
         */
        private void handle(ValueCallback<Uri> filePathCallback) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;
            showDialog();
        }

        /**
         * The cancel listener is set again on each call. Dismissing the picker without a choice
         * therefore runs handleCallback(null), which answers and clears the pending callback.
         */
        public void showDialog() {
            if (null == ip) {
                ip = new ImagePickUtil(ActivityManagerUtil.getInstance().getCurrentActivity());
            }
            ip.setCancel(new ImagePickUtil.MyDismiss() {
                @Override
                public void dismiss() {
                    handleCallback(null);
                }
            });
            ip.show();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // resultMsg carries a WebViewTransport. Setting the new WebView on it and sending the
            // message makes WebView load the requested page into that view.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // here, the new webView instance.
            WebView m_newWebView = new WebView(ProgressWebView.this.getContext());
            // The popup is added as a child of the WebView that asked for it, so it shows inside
            // that view rather than as a separate screen.
            view.addView(m_newWebView);
            transport.setWebView(m_newWebView);
            resultMsg.sendToTarget();
            // Each link clicked inside the popup loads in the popup itself, and returning true
            // stops the system from handling the URL.
            m_newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // All links to open in the WebView.
                    view.loadUrl(url);
                    return true;
                }
            });
            // Returning true reports that a new window was supplied.
            return true;
        }
    }

    // 设置相机返回图片结果
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // With RESULT_OK the picker turns the intent into a Uri and passes it to handleCallback.
        // Any other result code, such as a cancelled camera, delivers null.
        if (resultCode == Activity.RESULT_OK) {
            ip.onActivityResult(requestCode, resultCode, intent, new ImagePickUtil.MyUri() {
                @Override
                public void getUri(Uri uri) {
                    handleCallback(uri);
                }
            });
        } else {
            handleCallback(null);
        }
    }

    /**
     * The pending callback is picked by SDK level. API 21 (Lollipop) and above answer the array
     * callback from onShowFileChooser, wrapping a single Uri into a one-element array. Lower
     * levels answer the single-Uri callback. Clearing the field after delivery means each callback
     * is called at most once, and a call with nothing pending does nothing.
     */
    private void handleCallback(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mFilePathCallbackArray != null) {
                if (null != uri) {
                    mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});
                } else {
                    mFilePathCallbackArray.onReceiveValue(null);
                }
                mFilePathCallbackArray = null;
            }
        } else {
            if (mFilePathCallback != null) {
                if (null != uri) {
                    mFilePathCallback.onReceiveValue(uri);
                } else {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = null;
            }
        }
    }
}
