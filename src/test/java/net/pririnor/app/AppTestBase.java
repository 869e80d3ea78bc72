package net.pririnor.app;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import net.pririnor.app.controller.home.LoginActivity;
import net.pririnor.app.controller.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getLatestToast;

/**
 * Starts the server stand-in on a free port of this machine for each test, points the app at it, and grants
 * what the user grants when asked (runtime permissions, usage access).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context app;

    @Before
    public void startServer() throws Exception {
        MConfig.HOST = "http://127.0.0.1:" + StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the server answers. */
    protected void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps a view as a user would, a second after the last tap, so no-double-click guards let it through. */
    protected void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("tapped view is enabled", view.isEnabled());
        view.performClick();
    }

    /** The text of the latest hint (TipToast), or null when none has shown. */
    protected String hint() {
        return getLatestToast() == null ? null
                : ((TextView) getLatestToast().getView().findViewById(R.id.tvTip)).getText().toString();
    }

    /** Taps the view with this id in the latest dialog. */
    protected void tapInDialog(int id) {
        Dialog dialog = getLatestDialog();
        tap(dialog.findViewById(id));
    }

    /** Signs in through the login screen with the SMS code the server sent; returns the closed screen. */
    protected LoginActivity signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ed_phone)).setText(phone);
        tap(login.findViewById(R.id.tv_yzm));
        until(() -> StubServer.smsCode(phone) != null);
        ((TextView) login.findViewById(R.id.ed_yzm)).setText(StubServer.smsCode(phone));
        tap(login.findViewById(R.id.tvSubmit));
        until(login::isFinishing);
        return login;
    }

    /** Opens the home screen as the launcher's hand-over does. */
    protected MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
