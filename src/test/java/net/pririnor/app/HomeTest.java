/*
 * Each test signs in its own phone number, launches the home screen and drives it by taps, then
 * waits with until for the server's answers to reach the views before asserting. claimTask creates
 * an open task on the server before the screen loads. openTasks reads the open-task count back
 * from the server, so a give-up is checked both on screen and at the source. The strip helpers
 * split waiting from reading: card waits for a card and card0 only looks. The no-network test
 * swaps the connectivity shadow's active network and puts the saved one back before retrying.
 */
package net.pririnor.app;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.PaymentActivity;
import net.pririnor.app.controller.home.TaskDownDetailActivity;
import net.pririnor.app.controller.web.WebBaseActivity;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.AdvertModel;

import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * The home screen: today's earnings, balance, banners and the withdraw button; resuming an open
 * task from the "my tasks" strip; giving a task up from the strip and from its detail screen; no network and retry.
 * The tabs stay below the status bar whichever was shown, and the contact tab's page follows its links.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void showsEarningsBannersAndWithdraw() {
        signIn("13800000041");
        MainActivity main = home();
        TextView today = main.findViewById(R.id.tvTodayEarns), balance = main.findViewById(R.id.tvTotalIncome);
        // The balance arrives asynchronously after launch, so the wait comes before any assertion;
        // a new account starts at zero.
        until(() -> "￥0".equals(balance.getText().toString()));
        assertEquals("今日收益 0元", today.getText().toString());
        tap(main.findViewById(R.id.tvCash));
        // With a zero balance the withdraw tap only shows a hint and starts nothing.
        assertEquals("账户没有钱啦", hint());

        String[] award = {null};
        // Grants the registration award straight through the API; the callback's status is stored
        // so the wait can tell when the server has answered.
        UUApi.getUserRegisterAward((status, vm) -> award[0] = status);
        until(() -> award[0] != null);
        // The figures are checked only after coming back to the screen, so they come from a fresh
        // load that includes the award.
        comeBack(main);
        until(() -> "￥1.88".equals(balance.getText().toString()));
        assertEquals("今日收益 1.88元", today.getText().toString());
        tap(main.findViewById(R.id.tvCash));
        started(main, PaymentActivity.class);

        // The banner's scrolling list is the first child of the banner layout, not the layout
        // itself.
        RecyclerView banners = (RecyclerView) ((ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        tapBanner(banners, 0);
        assertTrue(started(main, WebBaseActivity.class).getStringExtra("url").endsWith("/page/guide"));
        tapBanner(banners, 1);
        // The second banner switches to the disciple tab instead of opening a page, and the first
        // tab's fragment ends up hidden.
        assertTrue(main.findViewById(R.id.tabDisciple).isSelected());
        until(() -> main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
    }

    @Test
    public void resumesAnOpenTaskFromTheStrip() {
        signIn("13800000042");
        // The task is claimed before the home screen is launched, so the strip can show it on its
        // first load; the returned task id is matched against the detail's advert below.
        String taskId = claimTask(101, 3);
        MainActivity main = home();
        View card = card(main);
        // The remaining time is shown as two digits, a colon and two digits.
        assertTrue(text(card, R.id.tvLastTime).matches("\\d\\d:\\d\\d"));
        tap(card);
        AdvertModel advert = (AdvertModel) started(main, TaskDownDetailActivity.class).getSerializableExtra("advert");
        assertEquals(101, advert.id);
        assertEquals(taskId, advert.taskId);
    }

    @Test
    public void givesUpFromTheStripAndFromTheDetail() {
        signIn("13800000043");
        claimTask(101, 3);
        MainActivity main = home();
        // The long press reveals the delete icon; the wait uses card0 because card would return at
        // once without checking visibility.
        card(main).performLongClick();
        until(() -> card0(main).findViewById(R.id.ivDel).getVisibility() == View.VISIBLE);
        tap(card(main).findViewById(R.id.ivDel));
        assertEquals("确定放弃任务：星空消除", text(getLatestDialog(), R.id.tvTitle));
        tapInDialog(R.id.tvConfirm);
        until(() -> "任务取消成功".equals(hint()));
        // card0 turns null once the strip no longer holds a card, which is how the strip shows it
        // emptied.
        until(() -> card0(main) == null);
        assertEquals(0, openTasks());

        // A second task is claimed while the screen is open; coming back reloads the strip so the
        // new card appears.
        claimTask(112, 1);
        comeBack(main);
        tap(card(main));
        TaskDownDetailActivity detail = open(main, TaskDownDetailActivity.class);
        tap(detail.findViewById(R.id.tvRight));
        assertEquals("是否放弃任务", text(getLatestDialog(), R.id.tvTitle));
        tapInDialog(R.id.tvConfirm);
        // Confirming in the detail screen gives the task up and closes that screen.
        until(detail::isFinishing);
        assertEquals("取消成功", hint());
        assertEquals(0, openTasks());
    }

    @Test
    public void noNetworkShowsTheErrorViewUntilRetried() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored; setting null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = home();
        View content = main.findViewById(R.id.root), error = main.findViewById(R.id.llErrorView);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        tap(main.findViewById(R.id.btnConnect));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        RecyclerView banners = (RecyclerView) ((ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        // Right after the retry the banner has no adapter yet; it gets one once the reload's
        // answer comes in.
        assertNull(banners.getAdapter());
        until(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
    }

    @Test
    public void tabsStayBelowTheStatusBarAfterTheContactTab() {
        MainActivity main = home();
        // The activity's root view carries the status-bar inset as top padding, so it must be
        // positive.
        View root = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        int top = root.getPaddingTop();
        assertTrue(top > 0);
        WebView page = tab(main, 1).findViewById(R.id.wb);
        // The proxy answers every method with the same Uri, so only getUrl gives a usable value.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("http://h5.example:8099/h5/a.html"));
        // False means the WebView loads the link itself rather than the app handling it.
        assertFalse("the page follows a tapped link", shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        // Switching away and back to the contact tab must not add the inset twice: the root keeps
        // the same padding and the toolbar gets none.
        tab(main, 0);
        tab(main, 1);
        View toolbar = tab(main, 0).findViewById(R.id.toolbar);
        assertEquals(top, root.getPaddingTop());
        assertEquals(0, toolbar.getPaddingTop());
    }

    /** How many open tasks the server holds for the user. */
    private int openTasks() {
        // The server's list of open tasks gives the count, so a give-up is confirmed beyond the
        // screen.
        return call(UUApi::onworking).mTaskModels.size();
    }

    private RecyclerView strip(MainActivity main) {
        return main.findViewById(R.id.recyclerMeTask);
    }

    /** The first card of the strip, once the strip shows one (null while it shows the empty placeholder). */
    private View card(MainActivity main) {
        until(() -> card0(main) != null);
        return card0(main);
    }

    private View card0(MainActivity main) {
        View first = strip(main).getChildAt(0);
        // The strip's first child may be absent or the empty placeholder, which has no card view;
        // both cases give null.
        return first == null ? null : first.findViewById(R.id.cardview);
    }

    /** Scrolls the banner to the position and taps it there and then, before its carousel moves on. */
    private void tapBanner(RecyclerView banners, int position) {
        until(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > position);
        // The view at the position must be laid out before it can be clicked, hence the wait after
        // scrolling.
        banners.scrollToPosition(position);
        until(() -> banners.getLayoutManager().findViewByPosition(position) != null);
        banners.getLayoutManager().findViewByPosition(position).performClick();
    }
}
