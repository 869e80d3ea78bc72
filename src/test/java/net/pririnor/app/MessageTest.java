/*
 * Walks from the mine tab to the message categories, then into the system messages, and deletes
 * one by long press. Both screens put an empty/error header above their rows, so rows and row skip
 * the header views when counting or indexing. Every count is waited on because the lists fill only
 * after the server answers.
 */
package net.pririnor.app;

import android.view.View;
import android.widget.ListView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.MessageDetailActivity;
import net.pririnor.app.controller.home.MessageListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Messages from the mine tab: the list, a category's messages, delete one by a long press. */
public class MessageTest extends AppTestBase {

    @Test
    public void listOpensACategoryWhoseMessageALongPressDeletes() {
        signIn("13800000020");
        MainActivity main = home();
        tap(tab(main, 3).findViewById(R.id.rlMessage));

        MessageListActivity list = open(main, MessageListActivity.class);
        ListView categories = list.findViewById(R.id.mList);
        // Two categories: the system one first, then the personal one.
        until(() -> rows(categories) == 2);
        View system = row(categories, 0);
        assertEquals("系统消息", text(system, R.id.tvSysTip));
        assertEquals("newest system message", "新手攻略上线", text(system, R.id.tvSystitle));
        // The new-message marker shows on the system category.
        assertEquals(View.VISIBLE, system.findViewById(R.id.ivNew).getVisibility());
        assertEquals("个人消息", text(row(categories, 1), R.id.tvSysTip));

        tap(system);
        MessageDetailActivity detail = open(list, MessageDetailActivity.class);
        assertEquals("系统消息", text(detail, R.id.tvTitle));
        ListView messages = detail.findViewById(R.id.mList);
        until(() -> rows(messages) == 2);
        assertEquals("新手攻略上线", text(row(messages, 0), R.id.tvMessageTitle));
        // Only a message with a link shows the detail label; the second message has it hidden.
        assertEquals("has a link", View.VISIBLE, row(messages, 0).findViewById(R.id.tvDetail).getVisibility());
        assertEquals("提现规则更新", text(row(messages, 1), R.id.tvMessageTitle));
        assertEquals(View.GONE, row(messages, 1).findViewById(R.id.tvDetail).getVisibility());

        // The long press opens a dialog whose delete action removes the second message; the list
        // then reloads to one row.
        row(messages, 1).performLongClick();
        tapInDialog(R.id.tvDelete);
        until(() -> "删除成功".equals(hint()));
        until(() -> rows(messages) == 1);
        assertEquals("新手攻略上线", text(row(messages, 0), R.id.tvMessageTitle));
    }

    /** Rows on screen, below the list's empty/error header. */
    private static int rows(ListView list) {
        return list.getChildCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }
}
