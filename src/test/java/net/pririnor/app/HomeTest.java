package net.pririnor.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.PaymentActivity;
import net.pririnor.app.controller.home.TaskDownDetailActivity;
import net.pririnor.app.controller.web.WebBaseActivity;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.AdvertModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * Jobs 4, 9 and 10 on the home screen: today's earnings, balance, banners and the withdraw button; resuming an open
 * task from the "my tasks" strip; giving a task up from the strip and from its detail screen.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void showsEarningsBannersAndWithdraw() {
        signIn("13800000041");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TextView today = main.findViewById(R.id.tvTodayEarns), balance = main.findViewById(R.id.tvTotalIncome);
        until(() -> "￥0".equals(balance.getText().toString()));
        assertEquals("今日收益 0元", today.getText().toString());
        tap(main.findViewById(R.id.tvCash));
        assertEquals("账户没有钱啦", hint());

        String[] award = {null};
        UUApi.getUserRegisterAward((status, vm) -> award[0] = status);
        until(() -> award[0] != null);
        home.pause().resume();
        until(() -> "￥1.88".equals(balance.getText().toString()));
        assertEquals("今日收益 1.88元", today.getText().toString());
        tap(main.findViewById(R.id.tvCash));
        assertEquals(PaymentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView banners = (RecyclerView) ((ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        tapBanner(banners, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBaseActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/page/guide"));
        tapBanner(banners, 1);
        assertTrue(main.findViewById(R.id.tabDisciple).isSelected());
        until(() -> main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
    }

    @Test
    public void resumesAnOpenTaskFromTheStrip() {
        signIn("13800000042");
        String taskId = claim(101, 3);
        MainActivity main = home();
        View card = card(main);
        assertTrue(((TextView) card.findViewById(R.id.tvLastTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        tap(card);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDownDetailActivity.class.getName(), detail.getComponent().getClassName());
        AdvertModel advert = (AdvertModel) detail.getSerializableExtra("advert");
        assertEquals(101, advert.id);
        assertEquals(taskId, advert.taskId);
    }

    @Test
    public void givesUpFromTheStripAndFromTheDetail() {
        signIn("13800000043");
        claim(101, 3);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        card(main).performLongClick();
        until(() -> card0(main).findViewById(R.id.ivDel).getVisibility() == View.VISIBLE);
        tap(card(main).findViewById(R.id.ivDel));
        assertEquals("确定放弃任务：星空消除", ((TextView) getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        tapInDialog(R.id.tvConfirm);
        until(() -> "任务取消成功".equals(hint()));
        until(() -> card0(main) == null);
        assertEquals(0, openTasks());

        claim(112, 1);
        home.pause().resume();
        tap(card(main));
        TaskDownDetailActivity detail = Robolectric.buildActivity(TaskDownDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tap(detail.findViewById(R.id.tvRight));
        assertEquals("是否放弃任务", ((TextView) getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        tapInDialog(R.id.tvConfirm);
        until(detail::isFinishing);
        assertEquals("取消成功", hint());
        assertEquals(0, openTasks());
    }

    /** Claims the advert as the home tabs do (create, then polling until the task id comes); returns the task id. */
    private String claim(int advertId, int advertType) {
        String[] serial = {null}, taskId = {null};
        UUApi.create(advertId, advertType, (status, vm) -> serial[0] = vm.extras);
        until(() -> serial[0] != null);
        until(() -> {
            if (taskId[0] == null) {
                taskId[0] = "";
                UUApi.polling(serial[0], (status, vm) -> taskId[0] = "0".equals(vm.extra1) ? null : vm.extra1);
            }
            return taskId[0] != null && !taskId[0].isEmpty();
        });
        return taskId[0];
    }

    /** How many open tasks the server holds for the user. */
    private int openTasks() {
        int[] count = {-1};
        UUApi.onworking((status, vm) -> count[0] = vm.mTaskModels.size());
        until(() -> count[0] >= 0);
        return count[0];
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
        return first == null ? null : first.findViewById(R.id.cardview);
    }

    /** Scrolls the banner to the position and taps it there and then, before its carousel moves on. */
    private void tapBanner(RecyclerView banners, int position) {
        until(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > position);
        banners.scrollToPosition(position);
        until(() -> banners.getLayoutManager().findViewByPosition(position) != null);
        banners.getLayoutManager().findViewByPosition(position).performClick();
    }
}
