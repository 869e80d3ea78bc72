package net.pririnor.app.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import net.pririnor.app.MApplication;
import net.pririnor.app.widget.dialog.TipDialog;
import net.pririnor.app.widget.ext.Act1;

/**
 * 使用情况访问权限 (usage access) check.
 */
public class UsageStatUtil {

    private static UsageStatUtil instance;

    private UsageStatUtil() {
    }

    public static synchronized UsageStatUtil getInstance() {
        if (instance == null) {
            instance = new UsageStatUtil();
        }
        return instance;
    }

    /**
     * Granted: cb gets true. Otherwise a TipDialog on the current activity asks the user to turn
     * usage access on (its buttons go to that activity when it is a TipDialog.DialogListener,
     * as WelcomeActivity is) and cb gets false.
     */
    public void hasPermission(Act1<Boolean> cb) {
        Activity activity = ActivityManagerUtil.getInstance().getCurrentActivity();
        if (isGranted(activity != null ? activity : MApplication.getContext())) {
            cb.run(true);
            return;
        }
        if (activity != null && !activity.isFinishing()) {
            TipDialog.DialogListener listener = activity instanceof TipDialog.DialogListener
                    ? (TipDialog.DialogListener) activity : null;
            new TipDialog(activity, "需要开启“有权查看使用情况的应用”权限，用于统计任务应用的试玩时长",
                    "去开启", "取消", listener).show();
        }
        cb.run(false);
    }

    private static boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
