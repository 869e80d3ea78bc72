/*
 * Covers the mine tab before and after sign-in, and the screens it opens. Figures show
 * placeholders while signed out; after signing in they fill only once the account loads, which the
 * tests wait for. Logging out from the account screen clears the session token in memory and in
 * stored preferences and removes the push alias. The about screen reads its contact figures from
 * the app config, so that test waits for the config first. image identifies a drawable by the
 * resource id it was created from.
 */
package net.pririnor.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.controller.home.AboutActivity;
import net.pririnor.app.controller.home.AccountActivity;
import net.pririnor.app.controller.home.FeedbackActivity;
import net.pririnor.app.controller.home.LoginActivity;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.MSession;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * The mine tab and what it opens: signed out, then signed in with the account's figures; log out;
 * about / contact; feedback.
 */
public class MineTest extends AppTestBase {

    private static final String PHONE = "13800000012";

    @Test
    public void mineShowsSignedOutThenTheAccountsFigures() {
        MainActivity main = home();
        View mine = tab(main, 3);
        assertEquals("未登录", text(mine, R.id.tvMobile));
        assertEquals("--", text(mine, R.id.tvBalance));
        assertEquals("--", text(mine, R.id.tvTotalIncome));
        // The message icon is compared by resource id: the off image while signed out, the on
        // image once there are unread messages.
        assertEquals(R.mipmap.mine_ic_message_off, image(mine, R.id.ivMessage));

        tap(mine.findViewById(R.id.tvMobile));
        started(main, LoginActivity.class);
        signIn(PHONE);
        comeBack(main);
        // Withdraw and its progress, tapped before the account has come, wait for it.
        mine.findViewById(R.id.rlPayment).performClick();
        mine.findViewById(R.id.rlPP).performClick();
        // Neither tap has started a screen, since the account has not loaded yet.
        assertNull(shadowOf(main).getNextStartedActivity());
        until(() -> PHONE.equals(text(mine, R.id.tvMobile)));
        // A signed-in account sets a push alias; logging out removes it again.
        assertNotNull("push alias set", JPushInterface.getAlias(app));
        assertEquals("0", text(mine, R.id.tvBalance));
        assertEquals("0", text(mine, R.id.tvTotalIncome));
        assertEquals("unread messages", R.mipmap.mine_ic_message_on, image(mine, R.id.ivMessage));
        assertEquals(R.mipmap.mine_ic_head_on, image(mine, R.id.ivHead));
    }

    @Test
    public void logOutClearsTheSessionAndMineShowsSignedOut() {
        signIn(PHONE);
        MainActivity main = home();
        assertNotNull("push alias set", JPushInterface.getAlias(app));
        View mine = tab(main, 3);
        until(() -> PHONE.equals(text(mine, R.id.tvMobile)));

        tap(mine.findViewById(R.id.ivHead));
        AccountActivity account = open(main, AccountActivity.class);
        assertEquals(PHONE, text(account, R.id.tvPhone));
        tap(account.findViewById(R.id.tvSubmit));
        assertEquals("确定退出当前账号吗？", text(getLatestDialog(), R.id.tvContent));
        tapInDialog(R.id.tvConfirm);
        assertTrue(account.isFinishing());
        assertEquals("", MSession.token);
        // The default of null would show a missing key; the empty string shows the token was
        // overwritten in preferences.
        assertEquals("", app.getSharedPreferences("session", Context.MODE_PRIVATE).getString("token", null));
        assertNull("push alias removed", JPushInterface.getAlias(app));

        comeBack(main);
        assertEquals("未登录", text(mine, R.id.tvMobile));
        assertEquals("--", text(mine, R.id.tvBalance));
    }

    @Test
    public void aboutShowsVersionQqAndPhoneFromTheAppConfig() {
        MainActivity main = home();
        // The about screen reads the QQ from the session's config, so the test waits until the
        // config has filled it.
        until(() -> !MSession.qq.isEmpty());
        tap(tab(main, 3).findViewById(R.id.rlContact));
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.tvVer));
        assertEquals("800012345", text(about, R.id.tvQQ));
        assertEquals("400-000-1234", text(about, R.id.tvPhone));
    }

    @Test
    public void feedbackTooShortIsRefusedThenSentAndTheScreenCloses() {
        signIn(PHONE);
        MainActivity main = home();
        tap(tab(main, 3).findViewById(R.id.rlAdvice));
        FeedbackActivity feedback = open(main, FeedbackActivity.class);
        TextView content = feedback.findViewById(R.id.edContent);
        tap(feedback.findViewById(R.id.tvSubmit));
        assertEquals("请先输入提交内容", hint());
        content.setText("提现太慢了");
        tap(feedback.findViewById(R.id.tvSubmit));
        assertEquals("字数不少于10字", hint());
        assertFalse(feedback.isFinishing());

        // A 120-char array starts as all '\0', and replace turns each one into the same character,
        // giving 120 characters.
        content.setText(new String(new char[120]).replace('\0', '快'));
        // The counter shows 100 of 100, so the field kept only the first 100 of the 120
        // characters.
        assertEquals("cut at 100", "100/100", text(feedback, R.id.tv_num));
        tap(feedback.findViewById(R.id.tvSubmit));
        until(feedback::isFinishing);
        assertEquals("提交成功", hint());
    }

    private static int image(View in, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was created from,
        // which identifies the image shown.
        return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
