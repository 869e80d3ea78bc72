package net.pririnor.app.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import net.pririnor.app.utils.ActivityManagerUtil;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.PermissionUtil;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.widget.dialog.TipToast;

/**
 * Base of every screen. onCreate runs doInitArgs, sets the layout and the status bar, then runs
 * doInitView and doLoadData. The activity stays on the Otto bus from onCreate to onDestroy, so
 * its @Subscribe methods also receive events while it is in the back stack.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /**
     * A white title bar, which takes dark status-bar icons. Subclasses may change it in
     * doInitArgs, before the status bar is set up.
     */
    protected boolean isWhiteTitle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtil.getInstance().addActivity(this);
        doInitArgs();
        setContentView(getLayoutResId());
        StatusBarUtil.initStatusBar(this, isWhiteTitle);
        doInitView();
        doLoadData();
        BusProviderUtil.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManagerUtil.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        BusProviderUtil.getInstance().unregister(this);
        ActivityManagerUtil.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Forwards the results so PermissionUtil can report them to its callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * findViewById whose result takes the type it is assigned to.
     */
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    /**
     * Short toast; status is TipToast.STATUS_ERROR (0) or STATUS_SUCCESS (1).
     */
    public void Tip(int status, String msg) {
        TipToast.makeText(this, msg, Toast.LENGTH_SHORT, status).show();
    }

    protected abstract int getLayoutResId();

    /**
     * Reads the intent extras. Runs before the layout is set.
     */
    protected abstract void doInitArgs();

    protected abstract void doInitView();

    protected abstract void doLoadData();
}
