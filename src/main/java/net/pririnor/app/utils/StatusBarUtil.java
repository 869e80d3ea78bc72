package net.pririnor.app.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import net.pririnor.app.R;

/**
 * 沉浸式状态栏. The status bar is transparent and the layout reaches under it; a toolbar (or
 * else the activity's layout root) is padded by the status-bar height so nothing hides below
 * it. A white title gets dark status-bar icons (API 23+).
 */
public class StatusBarUtil {

    /**
     * For an activity, after setContentView. A layout with an R.id.toolbar view gets that view
     * padded, so its background fills the status bar; otherwise the layout root is padded and the
     * root's background shows there.
     */
    public static void initStatusBar(Activity activity, boolean whiteTitle) {
        if (activity == null) {
            return;
        }
        setTransparent(activity.getWindow(), whiteTitle);
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            addTopPadding(toolbar, getStatusBarHeight(activity));
            return;
        }
        View root = contentRoot(activity);
        if (root != null) {
            addTopPadding(root, getStatusBarHeight(activity));
        }
    }

    /**
     * For a fragment: sets only the status bar's colour and icons. The fragment lives in its
     * activity's layout, which the activity form has already padded; the toolbar is not used.
     */
    public static void initStatusBar(Fragment fragment, Toolbar toolbar, boolean whiteTitle) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity != null) {
            setTransparent(activity.getWindow(), whiteTitle);
        }
    }

    private static void setTransparent(Window window, boolean whiteTitle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (whiteTitle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (whiteTitle) {
            // White icons cannot be darkened before API 23, so the bar is tinted instead.
            window.setStatusBarColor(0x33000000);
        } else {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private static View contentRoot(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    /**
     * Adds the height on top of the view's padding; a view with a fixed height grows by it too.
     */
    private static void addTopPadding(View view, int height) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return (int) (24 * res.getDisplayMetrics().density + 0.5f);
    }
}
