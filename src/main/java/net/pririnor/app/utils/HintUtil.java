package net.pririnor.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import net.pririnor.app.MApplication;
import net.pririnor.app.R;
import net.pririnor.app.widget.dialog.TipToast;

/**
 * 提示与加载框工具类. Every method may be called from any thread; the work is done on the main
 * thread.
 */
public class HintUtil {

    private static final String DEFAULT_LOADING = "加载中";

    /**
     * The one loading dialog of the app, and the context it was built on.
     */
    private static Dialog sLoading;
    private static Context sLoadingContext;

    /**
     * Error hint (red icon). A null or empty message shows nothing.
     */
    public static void showErrorHint(Context context, String msg) {
        showTip(context, msg, TipToast.STATUS_ERROR);
    }

    /**
     * Success hint (green icon).
     */
    public static void showSuccessHint(Context context, String msg) {
        showTip(context, msg, TipToast.STATUS_SUCCESS);
    }

    /**
     * Neutral hint (the layout's default icon).
     */
    public static void showHint(Context context, String msg) {
        showTip(context, msg, -1);
    }

    /**
     * Shows the loading dialog with the default text "加载中".
     */
    public static void showLoading(Context context) {
        showLoading(context, DEFAULT_LOADING);
    }

    /**
     * Shows the loading dialog with the given text. A dialog already showing on the same context
     * only changes its text; one on another context is closed first.
     */
    public static void showLoading(Context context, String text) {
        runOnMain(() -> {
            if (context == null || isGone(context)) {
                return;
            }
            String label = TextUtils.isEmpty(text) ? DEFAULT_LOADING : text;
            if (sLoading != null && sLoadingContext == context && sLoading.isShowing()) {
                setLoadingText(label);
                return;
            }
            dismissLoading();
            try {
                Dialog dialog = new Dialog(context, R.style.Dialog);
                dialog.setContentView(R.layout.dialog_loading);
                // Back closes it, a touch outside does not.
                dialog.setCanceledOnTouchOutside(false);
                sLoading = dialog;
                sLoadingContext = context;
                setLoadingText(label);
                dialog.show();
            } catch (Exception e) {
                // e.g. a context that cannot host a window
                sLoading = null;
                sLoadingContext = null;
                e.printStackTrace();
            }
        });
    }

    /**
     * Closes the loading dialog. Does nothing when none is showing or its activity is gone.
     */
    public static void hideLoading() {
        runOnMain(HintUtil::dismissLoading);
    }

    private static void dismissLoading() {
        Dialog dialog = sLoading;
        Context context = sLoadingContext;
        sLoading = null;
        sLoadingContext = null;
        // A destroyed activity has already dropped the window; dismissing it would throw.
        if (dialog == null || !dialog.isShowing()
                || context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the window is already detached
            e.printStackTrace();
        }
    }

    private static void setLoadingText(String text) {
        TextView tv = (TextView) sLoading.findViewById(R.id.tvLoading);
        if (tv != null) {
            tv.setText(text);
        }
    }

    private static void showTip(Context context, String msg, int status) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(() -> {
            Context ctx = context == null || isGone(context) ? MApplication.getContext() : context;
            if (ctx != null) {
                TipToast.makeText(ctx, msg, Toast.LENGTH_SHORT, status).show();
            }
        });
    }

    private static boolean isGone(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
