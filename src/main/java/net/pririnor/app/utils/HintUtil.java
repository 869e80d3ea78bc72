package net.pririnor.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import net.pririnor.app.R;
import net.pririnor.app.widget.dialog.TipToast;

/**
 * 提示与加载框工具类. Hints are TipToasts; loading is one dialog for the whole app, so
 * hideLoading takes no argument.
 */
public class HintUtil {

    private static Dialog sLoading;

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

    public static void showLoading(Context context) {
        showLoading(context, "加载中");
    }

    /**
     * Shows the loading dialog with the given text, in place of one that is showing.
     */
    public static void showLoading(Context context, String text) {
        hideLoading();
        sLoading = new Dialog(context, R.style.Dialog);
        sLoading.setContentView(R.layout.dialog_loading);
        // Back closes it, a touch outside does not.
        sLoading.setCanceledOnTouchOutside(false);
        ((TextView) sLoading.findViewById(R.id.tvLoading)).setText(text);
        sLoading.show();
    }

    /**
     * Closes the loading dialog. Does nothing when none is showing or its activity is gone, as
     * the window went with it.
     */
    public static void hideLoading() {
        Activity owner = sLoading == null ? null : sLoading.getOwnerActivity();
        if (sLoading != null && sLoading.isShowing() && (owner == null || !owner.isDestroyed())) {
            sLoading.dismiss();
        }
        sLoading = null;
    }

    private static void showTip(Context context, String msg, int status) {
        if (!TextUtils.isEmpty(msg)) {
            TipToast.makeText(context, msg, Toast.LENGTH_SHORT, status).show();
        }
    }
}
