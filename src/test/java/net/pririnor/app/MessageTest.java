package net.pririnor.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.MessageDetailActivity;
import net.pririnor.app.controller.home.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: messages from the mine tab: the list, a category's messages, delete one by a long press. */
public class MessageTest extends AppTestBase {

    @Test
    public void listOpensACategoryWhoseMessageALongPressDeletes() {
        signIn("13800000020");
        MainActivity main = home();
        tap(main.findViewById(R.id.tabMine));
        until(() -> mine(main) != null);
        tap(mine(main).findViewById(R.id.rlMessage));

        MessageListActivity list = open(main, MessageListActivity.class);
        ListView categories = list.findViewById(R.id.mList);
        until(() -> rows(categories) == 2);
        View system = row(categories, 0);
        assertEquals("系统消息", text(system, R.id.tvSysTip));
        assertEquals("newest system message", "新手攻略上线", text(system, R.id.tvSystitle));
        assertEquals(View.VISIBLE, system.findViewById(R.id.ivNew).getVisibility());
        assertEquals("个人消息", text(row(categories, 1), R.id.tvSysTip));

        tap(system);
        MessageDetailActivity detail = open(list, MessageDetailActivity.class);
        assertEquals("系统消息", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        ListView messages = detail.findViewById(R.id.mList);
        until(() -> rows(messages) == 2);
        assertEquals("新手攻略上线", text(row(messages, 0), R.id.tvMessageTitle));
        assertEquals("has a link", View.VISIBLE, row(messages, 0).findViewById(R.id.tvDetail).getVisibility());
        assertEquals("提现规则更新", text(row(messages, 1), R.id.tvMessageTitle));
        assertEquals(View.GONE, row(messages, 1).findViewById(R.id.tvDetail).getVisibility());

        row(messages, 1).performLongClick();
        tapInDialog(R.id.tvDelete);
        until(() -> "删除成功".equals(hint()));
        until(() -> rows(messages) == 1);
        assertEquals("新手攻略上线", text(row(messages, 0), R.id.tvMessageTitle));
    }

    private static View mine(MainActivity main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab3");
        return tab == null ? null : tab.getView();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Rows on screen, below the list's empty/error header. */
    private static int rows(ListView list) {
        return list.getChildCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
