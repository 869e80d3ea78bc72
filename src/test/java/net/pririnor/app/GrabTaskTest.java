package net.pririnor.app;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.TaskDownDetailActivity;
import net.pririnor.app.controller.web.WebBaseActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.utils.BusProviderUtil;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * The task tabs of the home screen: grab a task from the common, quick and high tabs (claim,
 * polling, reminder, detail; the task-limit and run-out dialogs), see the upcoming tasks, open partner offers and
 * games; and the claim polling outcomes, also when the user leaves.
 */
public class GrabTaskTest extends AppTestBase {
    private static final int OFFERS = 0, GAMES = 1, COMMON = 2, QUICK = 3, HIGH = 4, UPCOMING = 5;

    @Test
    public void grabsFromTheCommonQuickAndHighTabs() {
        signIn("13800000051");
        MainActivity main = home();
        View fitness = row(main, COMMON, "口袋健身");
        assertEquals("剩300份", text(fitness, R.id.tvLastNum));
        assertEquals("1.2", text(fitness, R.id.tvAwardAmt));
        tapRow(main, COMMON, "口袋健身");
        assertEquals("抢单中", text(getLatestDialog(), R.id.tvLoading));
        assertEquals(112, detailOpens(main).id);

        tapRow(main, QUICK, "极速记账");
        Dialog reminder = dialog("温馨提示");
        assertEquals("本任务需要上传注册成功和记一笔账的截图，审核通过后发放奖励，确定继续吗？", text(reminder, R.id.tvContent));
        tapInDialog(R.id.tvConfirm);
        AdvertModel advert = detailOpens(main);
        assertEquals(102, advert.id);
        assertFalse(advert.taskId.isEmpty());

        assertEquals("高额 | 游戏 | 限时", text(row(main, HIGH, "城市跑酷"), R.id.tvLastNum));
        tapRow(main, HIGH, "城市跑酷");
        dialog("太贪心了哦");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void taskLimitAndRunOutDialogs() {
        signIn("13800000052");
        MainActivity main = home();
        tapRow(main, QUICK, "每日答题");
        dialog("任务抢光了");
        tapInDialog(R.id.tvConfirm);

        tapRow(main, QUICK, "星空消除");
        assertEquals(101, detailOpens(main).id);
        tapRow(main, QUICK, "极速记账");
        dialog("不能同时抢多个任务哦");
        tapInDialog(R.id.tvConfirm);
        dialog("温馨提示");
        tapInDialog(R.id.tvCancel);
        // Given up: the next claim of a quick task meets no limit and comes to the reminder again.
        tapRow(main, QUICK, "极速记账");
        dialog("温馨提示");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void claimPollingOutcomes() {
        signIn("13800000053");
        MainActivity main = home();
        // The claim is given up elsewhere (retried until the server has it) before a poll settles it: the poll
        // answers "-1" and its reason shows.
        tapRow(main, QUICK, "星空消除");
        String[] code = {""};
        until(() -> {
            if (!code[0].equals("sent") && !code[0].equals("success")) {
                code[0] = "sent";
                UUApi.autoCancel((status, vm) -> code[0] = status);
            }
            return code[0].equals("success");
        });
        until(() -> "任务已取消".equals(hint()));
        assertFalse(getLatestDialog().isShowing());

        // The user logs out while the claim is pending: the poll fails and the server's message shows.
        tapRow(main, QUICK, "星空消除");
        MSession.clear();
        until(() -> "请重新登录".equals(hint()));
        assertFalse(getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The user leaves the home screen after the first poll of a claim: the polling and the task tabs' reloads
        // end with it.
        signIn("13800000056");
        int polls = StubServer.calls("/api/polling");
        tapRow(main, QUICK, "星空消除");
        until(() -> StubServer.calls("/api/polling") > polls);
        leave(main);
        int lists = StubServer.calls("/api/queryCommonAdvert");
        BusProviderUtil.getInstance().post(new EventBase(EventBase.REFRESH_ADVERT_DATA));
        idle(10);
        assertEquals(polls + 1, StubServer.calls("/api/polling"));
        assertEquals(lists, StubServer.calls("/api/queryCommonAdvert"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void upcomingTasksHaveNotStarted() {
        signIn("13800000054");
        MainActivity main = home();
        // 趣味拼图 starts in two hours, so it is today's unless the day ends first.
        boolean today = LocalDateTime.now().plusMinutes(120).toLocalDate().equals(LocalDate.now());
        View puzzle = row(main, UPCOMING, "趣味拼图");
        RecyclerView list = taskList(main, UPCOMING);
        assertEquals(today ? "即将开始" : "近3天开始", text(list.getChildAt(0), R.id.tvMonth));
        assertEquals("共100份", text(puzzle, R.id.tvLastNum));
        if (today)
            assertTrue(text(puzzle, R.id.tvStartTime).startsWith("今日\n"));
        View album = row(main, UPCOMING, "云端相册");
        assertEquals("剩\n 1天", text(album, R.id.tvStartTime));
        assertEquals("剩\n 2天", text(row(main, UPCOMING, "星际远征"), R.id.tvStartTime));
        assertEquals(today ? 5 : 4, list.getAdapter().getItemCount());
        tapRow(main, UPCOMING, "云端相册");
        assertEquals("还没开始哦~", hint());
    }

    @Test
    public void offersAndGamesOpenTheirPages() {
        signIn("13800000055");
        MainActivity main = home();
        View game = row(main, GAMES, "三国策略 冲级赢奖励");
        assertEquals("主城10级得5元", text(game, R.id.tvLastNum));
        assertEquals("68.00", text(game, R.id.tvAwardAmt));
        tapRow(main, GAMES, "三国策略 冲级赢奖励");
        assertTrue(webOpens(main).contains("/jxw/offer?id=501&"));

        assertEquals("1.50", text(row(main, OFFERS, "注册理财体验金"), R.id.tvAwardAmt));
        tapRow(main, OFFERS, "新用户下单返现");
        assertTrue(webOpens(main).contains("/jxw/offer?id=602&"));
        // Reselecting the tab reloads it, with the offers the user joined first.
        select(main, OFFERS);
        until(() -> "新用户下单返现".equals(text(taskList(main, OFFERS).getChildAt(0), R.id.tvName)));
    }

    /** Waits for a dialog with this title or text. */
    private Dialog dialog(String text) {
        until(() -> getLatestDialog() != null && getLatestDialog().isShowing()
                && (text.equals(text(getLatestDialog(), R.id.tvTitle)) || text.equals(text(getLatestDialog(), R.id.tvContent))));
        return getLatestDialog();
    }

    /** Waits for the task detail screen to be started; returns the advert it was given. */
    private AdvertModel detailOpens(MainActivity main) {
        return (AdvertModel) started(main, TaskDownDetailActivity.class).getSerializableExtra("advert");
    }

    /** Waits for the in-app web page to be started; returns its address. */
    private String webOpens(MainActivity main) {
        return started(main, WebBaseActivity.class).getStringExtra("url");
    }
}
