/*
 * Arranges tasks, a withdrawal and a disciple through UUApi and StubServer first, then opens the
 * screens from the mine tab and reads each pager page as one string. page flattens every visible
 * TextView into that string with a '|' after each text, so assertions test containment and a
 * hidden view's text never matches. Pages loaded before StubServer changes a task keep their old
 * rows until pullToRefresh drags each list down. In the income test MSession.token is switched to
 * the disciple and back, and that order decides whose records the screens show.
 */
package net.pririnor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.pririnor.app.controller.home.AuditListActivity;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.RAPActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.viewModels.LoginViewModel;
import net.pririnor.app.viewModels.ShareViewModel;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The audit list by status, before and after the review (pulled to refresh); income and expense details
 * (totals, the 7-day line, each type tab). The tasks, withdrawal and disciple behind them are arranged
 * through the same server calls the app makes on the task detail, withdrawal and sign-in screens.
 */
public class RecordsTest extends AppTestBase {

    /**
     * NICKNAME and ROLE are the account-info JSON the task submit calls take: a list of code, name
     * and value entries.
     */
    private static final String NICKNAME = "[{\"code\":\"nickname\",\"name\":\"游戏昵称\",\"value\":\"小明\"}]";
    private static final String ROLE = "[{\"code\":\"role\",\"name\":\"角色名\",\"value\":\"跑酷王\"}]";

    @Test
    public void auditListFollowsTheReview() {
        signIn("13800000031");
        // Task 102 goes in with two screenshot entries and no account info, and task 121 with one
        // screenshot and a role name; both stay pending until StubServer.reviewTask.
        String booking = submitForAudit(102, "", "[{\"advertCourseId\":1,\"url\":\"/files/a.jpg\"},{\"advertCourseId\":2,\"url\":\"/files/b.jpg\"}]");
        String runner = submitForAudit(121, ROLE, "[{\"advertCourseId\":3,\"url\":\"/files/c.jpg\"}]");

        AuditListActivity audit = openFromMine(R.id.rlAudit, AuditListActivity.class);
        assertEquals("审核列表", text(audit, R.id.tvTitle));
        // Tab 0 holds the pending submissions, and no review time shows on them yet.
        until(() -> page(audit, 0).contains("城市跑酷"));
        assertTrue(page(audit, 0).contains("极速记账") && page(audit, 0).contains("任务编号: SN"));
        assertFalse(page(audit, 0).contains("审核时间"));

        // One submission is approved and the other rejected with a reason. The pages already
        // loaded still show the old rows until each of the three tabs is pulled to refresh.
        StubServer.reviewTask(booking, true, "");
        StubServer.reviewTask(runner, false, "截图不清晰");
        for (int tab = 0; tab < 3; tab++)
            pullToRefresh(audit, tab);
        // After the refresh, tab 0 shows the empty text, tab 1 shows the approved task with its
        // review time, and tab 2 shows the rejected one with its reason.
        until(() -> page(audit, 0).contains("暂无数据"));
        until(() -> page(audit, 1).contains("极速记账"));
        assertTrue(page(audit, 1).contains("审核时间："));
        assertFalse(page(audit, 1).contains("城市跑酷"));
        until(() -> page(audit, 2).contains("城市跑酷"));
        assertTrue(page(audit, 2).contains("拒绝原因：截图不清晰"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void incomeDetailsShowTotalsLineAndEachType() {
        signIn("13800000041");
        ShareViewModel invite = call(UUApi::getInviteContent);
        // The master's token is kept so it can be restored after acting as the disciple.
        String master = MSession.token;
        // The first task goes through submit without screenshots and the second through
        // submitwithpic plus an approval; then comes real-name verification and a withdrawal of
        // 1000 fen that stays unsettled.
        assertEquals("success", call(cb -> UUApi.submit(NICKNAME, claimTask(101, 3), "90", cb)).code);
        StubServer.reviewTask(submitForAudit(121, ROLE, "[{\"advertCourseId\":3,\"url\":\"/files/c.jpg\"}]"), true, "");
        call(cb -> UUApi.userAuthentication("11010519491231002X", "张三", cb));
        assertEquals("success", call(cb -> UUApi.confirmPayment("13800000041", "张三", 1, 1000, cb)).code);
        call(cb -> UUApi.getLoginAndRegisterCode("13800000042", cb));
        // The disciple registers with the code query parameter of the master's invited_url and the
        // SMS code the stub server issued. With MSession.token set to the disciple, the next
        // submit is the disciple's, and it yields the master's 0.3 contribution on tab 2.
        LoginViewModel disciple = call(cb -> UUApi.loginOrRegister("0", "13800000042",
                Uri.parse(invite.invited_url).getQueryParameter("code"), StubServer.smsCode("13800000042"), cb));
        MSession.token = disciple.token;
        call(cb -> UUApi.submit(NICKNAME, claimTask(101, 3), "90", cb));
        // The token is restored before any screen opens, so the screens show the master's records.
        MSession.token = master;

        RAPActivity rap = openFromMine(R.id.llReceiptsAndPay, RAPActivity.class);
        // The balance of 6.8 is the 16.8 total income less the 10 frozen by the unsettled
        // withdrawal; nothing has been paid out, so the withdrawn total is 0.
        until(() -> "6.8".equals(text(rap, R.id.tvBalance)));
        assertEquals("10元", text(rap, R.id.tvFreezeBalance));
        assertEquals("16.8元", text(rap, R.id.tvTotalIncome));
        assertEquals("0元", text(rap, R.id.tvWithdrawMoney));

        View line = rap.findViewById(R.id.line);
        // Drawing onto a bitmap-backed canvas lets ShadowLegacyCanvas record each circle: one per
        // day of the 7-day line, with index 6 the last and index 0 the first. A smaller centerY is
        // higher on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(7, drawn.getCirclePaintHistoryCount());
        assertTrue("today's point is above the others", drawn.getDrawnCircle(6).centerY < drawn.getDrawnCircle(0).centerY);

        // Tab 0 lists every type. The assertions after it show tab 1 with task income only, tab 2
        // with disciple contributions only and tab 3 with withdrawals only.
        until(() -> page(rap, 0).contains("徒弟贡献"));
        assertTrue(page(rap, 0).contains("支付宝提现") && page(rap, 0).contains("城市跑酷") && page(rap, 0).contains("星空消除"));
        // The withdrawal's row, scrolled away and reused for an income, keeps none of its status.
        RecyclerView rows = pagerPage(rap.getSupportFragmentManager(), R.id.viewPager, 0).findViewById(R.id.recyclerview);
        View withdrawal = null, income = null;
        // Both rows must be laid out on screen for the rebind below, so they are found among the
        // list's current children by their name text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("支付宝提现".equals(text(rows.getChildAt(i), R.id.tvName)))
                withdrawal = rows.getChildAt(i);
            if ("星空消除".equals(text(rows.getChildAt(i), R.id.tvName)))
                income = rows.getChildAt(i);
        }
        // Binding the withdrawal's view holder to the income's position is what recycling does,
        // and tvStatus must then be GONE, so the adapter has to reset the status view on every
        // bind.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(withdrawal), rows.getChildAdapterPosition(income));
        assertEquals(View.GONE, withdrawal.findViewById(R.id.tvStatus).getVisibility());
        until(() -> page(rap, 1).contains("城市跑酷"));
        assertTrue(page(rap, 1).contains("星空消除") && !page(rap, 1).contains("徒弟贡献") && !page(rap, 1).contains("支付宝提现"));
        // The trailing '|' added by texts makes "徒弟贡献|" match only a TextView whose whole text
        // ends there.
        until(() -> page(rap, 2).contains("徒弟贡献|"));
        assertTrue(page(rap, 2).contains("0.3") && !page(rap, 2).contains("星空消除"));
        until(() -> page(rap, 3).contains("支付宝提现"));
        // Tab 3 puts the payee account and payee name in one text, and shows 提现中 because the
        // withdrawal is unsettled.
        assertTrue(page(rap, 3).contains("收款账户: 13800000041     收款人:  张三|") && page(rap, 3).contains("提现中"));
        assertFalse(page(rap, 3).contains("徒弟贡献"));
    }

    private String submitForAudit(int advertId, String accountPlayInfo, String pics) {
        // The task is claimed from home tab 3 and submitted with screenshots, which leaves it
        // pending audit; the task id returned is what StubServer.reviewTask takes.
        String taskId = claimTask(advertId, 3);
        assertEquals("success", call(cb -> UUApi.submitwithpic(accountPlayInfo, "900", pics, taskId, cb)).code);
        return taskId;
    }

    /** Opens a Mine tab entry as the user taps it; returns the screen it starts. */
    private <A extends AppCompatActivity> A openFromMine(int entry, Class<A> screen) {
        MainActivity main = home();
        tap(tab(main, 3).findViewById(entry));
        return open(main, screen);
    }

    /** Selects a tab of the screen's pager as the user taps it; returns the visible texts of its page. */
    private String page(AppCompatActivity screen, int tab) {
        // The tab strip is the first child of the tab layout. A tab that is already selected is
        // not tapped again, so reading the current page taps nothing.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabLayout)).getChildAt(0);
        if (!strip.getChildAt(tab).isSelected())
            tap(strip.getChildAt(tab));
        View page = pagerPage(screen.getSupportFragmentManager(), R.id.viewPager, tab);
        StringBuilder out = new StringBuilder();
        // When pagerPage gives null the result is empty, so a condition on it is just false until
        // the page exists.
        if (page != null)
            texts(page, out);
        return out.toString();
    }

    /** Drags a pager page's list down from its top and lets go, as a user pulls to refresh. */
    private void pullToRefresh(AppCompatActivity screen, int tab) {
        // The tab is selected first so that its page exists before its springview is looked up.
        page(screen, tab);
        View list = pagerPage(screen.getSupportFragmentManager(), R.id.viewPager, tab).findViewById(R.id.springview);
        long t = SystemClock.uptimeMillis();
        // The drag is one down event at y 10, thirteen moves in 50-pixel steps to 610 and an up at
        // 610: 600 pixels down, all with the same event time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 610; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    private static void texts(View v, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so GONE rows leave no
        // text.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }
}
