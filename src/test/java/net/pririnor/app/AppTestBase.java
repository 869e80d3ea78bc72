package net.pririnor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.pririnor.app.controller.home.LoginActivity;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.viewModels.ViewModelBase;
import net.pririnor.app.widget.ext.Act2;
import net.pririnor.app.widget.tab.CuTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getLatestToast;

/**
 * Starts the server stand-in on a free port of this machine for each test, points the app at it, and grants
 * what the user grants when asked (runtime permissions, usage access). Every screen a test opens through
 * these helpers is destroyed after the test (before the server stops), so it leaves the event bus then.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final int[] TABS = {R.id.tabHome, R.id.tabSave, R.id.tabDisciple, R.id.tabMine};

    protected Context app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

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
        for (ActivityController<?> screen : screens)
            if (!screen.get().isDestroyed())
                screen.close(); // pause, stop, destroy as far as the screen got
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
        LoginActivity login = launch(LoginActivity.class, null);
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
        return launch(MainActivity.class, null);
    }

    /** Shows the home screen's tab (0 home, 1 contact, 2 disciples, 3 mine) as the user taps it; returns its view. */
    protected View tab(MainActivity main, int index) {
        if (!main.findViewById(TABS[index]).isSelected())
            tap(main.findViewById(TABS[index]));
        until(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab" + index);
            return tab != null && tab.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    /** The view of a pager's page at position (as its FragmentPagerAdapter tags it), null until it exists. */
    protected static View pagerPage(FragmentManager fm, int pager, int position) {
        Fragment page = fm.findFragmentByTag("android:switcher:" + pager + ":" + position);
        return page == null ? null : page.getView();
    }

    /** The list of the home tab's task page (null until the page exists). */
    protected RecyclerView taskList(MainActivity main, int tab) {
        View page = pagerPage(main.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager(),
                R.id.viewpager, tab);
        return page == null ? null : page.findViewById(R.id.recyclerview);
    }

    /** Selects the home task tab (unless it is selected) and returns the row showing this name, once its list has it. */
    protected View row(MainActivity main, int tab, String name) {
        if (((CuTabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition() != tab)
            select(main, tab);
        View[] row = {null};
        until(() -> {
            RecyclerView list = taskList(main, tab);
            for (int i = 0; list != null && i < list.getChildCount(); i++)
                if (name.equals(text(list.getChildAt(i), R.id.tvName)))
                    row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the home task tab (a tap on the selected tab reselects it). */
    protected void select(MainActivity main, int tab) {
        ((CuTabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
    }

    /** Taps the row a second after the last tap (rows ignore double taps), finding it again in case the list was reloaded. */
    protected void tapRow(MainActivity main, int tab, String name) {
        row(main, tab, name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        row(main, tab, name).performClick();
    }

    /** Builds the screen with this Intent (null: as the launcher starts it) and keeps it to destroy after the test. */
    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Waits for the screen that from starts next, checks it is this one and opens it as the user then sees it. */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        return launch(screen, started(from, screen));
    }

    /** Waits for the next Intent that from starts and checks that it opens this screen. */
    protected Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = started(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the next Intent that from starts. */
    protected Intent started(Activity from) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The user leaves the screen and comes back to it (onPause, onResume). */
    protected void comeBack(Activity screen) {
        for (ActivityController<?> controller : screens)
            if (controller.get() == screen)
                controller.pause().resume();
    }

    /** The user leaves the screen for good (onPause, onStop, onDestroy). */
    protected void leave(Activity screen) {
        for (ActivityController<?> controller : screens)
            if (controller.get() == screen)
                controller.pause().stop().destroy();
    }

    /** Runs the main looper for this many seconds of its clock while the server answers. */
    protected void idle(int seconds) {
        int[] ticks = {0};
        until(() -> ++ticks[0] > seconds * 10);
    }

    /** The text of the TextView with this id, or null when there is none. */
    protected static String text(View in, int id) {
        TextView view = in == null ? null : in.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** Runs one server call as the app makes it and returns its model once the reply is in. */
    protected <M extends ViewModelBase> M call(Consumer<Act2<String, M>> request) {
        List<M> reply = new ArrayList<>();
        request.accept((code, m) -> reply.add(m));
        until(() -> !reply.isEmpty());
        return reply.get(0);
    }

    /** Claims the advert as the home tabs do (create, then polling until the task id comes); returns the task id. */
    protected String claimTask(int advertId, int advertType) {
        String serial = call(cb -> UUApi.create(advertId, advertType, cb)).extras;
        String taskId = "0";
        while ("0".equals(taskId))
            taskId = call(cb -> UUApi.polling(serial, cb)).extra1;
        return taskId;
    }
}
