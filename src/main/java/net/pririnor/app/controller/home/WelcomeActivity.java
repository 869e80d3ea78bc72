/*
 * Acts as the start screen and decides when to move on to home. It first starts background lookups
 * of the device IP, and of DNS when not on Wi-Fi. With no session token it goes straight to
 * onNext. With a token it first needs usage-stats access, and the dialog's confirm opens that
 * settings page with request 1101, whose result checks again. onNext goes on only when the test
 * config is on, or when there is no Wi-Fi proxy and the VPN address reads "unopened". After that
 * it asks for runtime permissions and, 1.5 seconds later, tries GPS and opens home. When any check
 * fails, the screen stays as it is.
 */
package net.pririnor.app.controller.home;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import net.pririnor.app.MConfig;
import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.GPSUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.utils.PermissionUtil;
import net.pririnor.app.utils.UsageStatUtil;
import net.pririnor.app.widget.dialog.TipDialog;

public class WelcomeActivity extends ActivityBase implements TipDialog.DialogListener {

    private TipDialog mTipDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void doInitArgs() {

    }

    @Override
    protected void doInitView() {
        // 先获取设备IP地址
        new Thread(() -> {
            NetworkUtil.getNetIp();
        }).start();

        // The DNS lookup runs only when the device is not on Wi-Fi.
        if (!NetworkUtil.isWIFI()) {
            new Thread(() -> {
                NetworkUtil.getDNS(WelcomeActivity.this);// 获得dns
            }).start();
        }


        if (TextUtils.isEmpty(MSession.token)) {
            onNext();
        } else {
            // The usage-access check starts after a one-second delay. If access is not granted,
            // nothing here moves on.
            CallUtil.asynCall(1000, () -> UsageStatUtil.getInstance().hasPermission(granted -> {
                if (granted) {
                    onNext();
                }
            }));

        }


    }

    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1101 is the request code used in onConfirm when opening the usage access settings.
        if (requestCode == 1101) {

            UsageStatUtil.getInstance().hasPermission(granted -> {
                if (granted) {
                    onNext();
                }
            });

        }
    }

    private void onNext() {
        // && binds tighter than ||, so the test config skips both network checks. Otherwise there
        // must be no Wi-Fi proxy and vpnAddress must equal "unopened" exactly.
        if (MConfig.TEST_ENABLED || !NetworkUtil.isWifiProxy(this) && NetworkUtil.vpnAddress().equals("unopened")) {
            CallUtil.asynCall(1000, () -> PermissionUtil.getInstance().askWRCL(granted -> {
                if (granted) {
                    // The activity finishes after GoHome, so pressing back from home does not
                    // return to this screen.
                    new Handler().postDelayed(() -> {
                        GPSUtil.tryGPS();
                        MNavigation.GoHome(WelcomeActivity.this);
                        finish();
                    }, 1500);
                }
            }));
        }
    }


    @Override
    protected void doLoadData() {

    }

    @Override
    public void onConfirm() {
        startActivityForResult(new Intent(
                android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), 1101);
    }

    @Override
    public void onCancel() {
        // Cancelling the dialog closes the start screen.
        finish();
    }
}
