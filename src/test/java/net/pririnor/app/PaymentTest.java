/*
 * Drives the real-name, withdrawal and withdrawal-progress screens against StubServer, and every
 * test signs in with the same phone, so all three act on one account as the server keeps it.
 * Dialogs are found through getLatestDialog. The helpers verify, payTip and iconTip close each tip
 * after reading it, so the next getLatestDialog call finds the next dialog. Server-side money is
 * arranged before any screen opens: earn adds 15 yuan from an approved task, withdraw applies in
 * fen, and StubServer.settleWithdrawal settles an application as paid or failed.
 */
package net.pririnor.app;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.pririnor.app.controller.home.AccountActivity;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.PPActivity;
import net.pririnor.app.controller.home.PaymentActivity;
import net.pririnor.app.controller.home.PaymentDetailActivity;
import net.pririnor.app.controller.home.PaymentRetActivity;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.viewModels.PPViewModel;
import net.pririnor.app.viewModels.PaymentViewModel;
import net.pririnor.app.widget.dialog.IDCardTipDialog;

import org.junit.Test;

import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * Real-name verification from the account screen; withdrawal, each check and then the result screen;
 * withdrawal progress and the detail of one.
 */
public class PaymentTest extends AppTestBase {
    /**
     * The ID ends in an uppercase X, but the account test also submits it lowercased and expects
     * success, although RulesTest shows IDCardValidate rejecting a lowercase x. ALIPAY is a mobile
     * number used as the payee account, the form RulesTest accepts through isMobileNO.
     */
    private static final String PHONE = "13800000041", ID = "11010519491231002X", NAME = "张三", ALIPAY = "13912345678";

    @Test
    public void verifiesRealNameFromTheAccountScreen() {
        signIn(PHONE);
        MainActivity main = mineTab();
        tap(main.findViewById(R.id.ivHead));
        AccountActivity account = open(main, AccountActivity.class);
        tap(account.findViewById(R.id.tvId));
        Dialog idDialog = getLatestDialog();

        // The three attempts run in order in one dialog: first the same digits with a 1 where the
        // valid number has X, then a Latin name, and only the third, valid pair succeeds and
        // closes the dialog.
        assertEquals("身份证号码格式错误，请检查", verify(idDialog, "110105194912310021", NAME));
        assertEquals("姓名校验错误，请检查", verify(idDialog, ID, "Zhang San"));
        assertEquals("认证成功", verify(idDialog, ID.toLowerCase(), NAME));
        assertFalse(idDialog.isShowing());
        // After success the account screen swaps the ID entry row (llIdNo) for the verified block
        // (rlId), and this can happen after the dialog has closed.
        until(() -> account.findViewById(R.id.rlId).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, account.findViewById(R.id.llIdNo).getVisibility());
        assertEquals(NAME, text(account, R.id.tv4));
        // The mask keeps the first 3 and last 4 of the 18 characters and stars the 11 between:
        // 110, eleven stars, 002X.
        assertEquals("110***********002X", text(account, R.id.tv5));
        assertTrue(text(account, R.id.tv3).endsWith("    实名认证通过"));
    }

    @Test
    public void withdrawsAfterEachCheck() {
        signIn(PHONE);
        // earn adds 15 yuan, so the mine tab shows "15" once it refreshes, and the form's minimum
        // of 10 is the figure the later minimum-amount tip quotes.
        earn();
        MainActivity main = mineTab();
        until(() -> "15".equals(text(main, R.id.tvBalance)));
        tap(main.findViewById(R.id.rlPayment));
        PaymentActivity pay = open(main, PaymentActivity.class);
        until(() -> "15".equals(text(pay, R.id.tvAccountBalance)));
        assertEquals("10", text(pay, R.id.tvCashInMinMoney));

        // Submitting before real-name verification shows IDCardTipDialog instead of any amount
        // check. Confirming it opens the real-name dialog, and after success the payee block
        // appears with the verified name filled in.
        submit(pay, "15");
        assertTrue(getLatestDialog() instanceof IDCardTipDialog);
        tapInDialog(R.id.tvConfirm);
        assertEquals("认证成功", verify(getLatestDialog(), ID, NAME));
        until(() -> pay.findViewById(R.id.llAccount).getVisibility() == View.VISIBLE);
        assertEquals(NAME, text(pay, R.id.edReceiveUserName));

        // With a 15-yuan balance, 20 exceeds the balance, 5 is under the minimum of 10 and 12 is
        // not a multiple of 5; payTip closes each tip before the next submit.
        submit(pay, "20");
        assertEquals("提现金额不能大于账户余额", payTip());
        submit(pay, "5");
        assertTrue(payTip().startsWith("最小提现金额为 10"));
        submit(pay, "12");
        assertEquals("提现金额须为5的整数倍", payTip());
        ((TextView) pay.findViewById(R.id.edReceiveAccount)).setText("zhangsan");
        // With the amount valid at 15, "zhangsan" fails the payee check because it is neither a
        // mobile number nor an email, as RulesTest also shows.
        submit(pay, "15");
        assertEquals("收款账号校验错误，请检查", iconTip());

        ((TextView) pay.findViewById(R.id.edReceiveAccount)).setText(ALIPAY);
        submit(pay, "15");
        Dialog confirm = getLatestDialog();
        assertEquals(ALIPAY, text(confirm, R.id.tvReceiveAccount));
        TextView ok = confirm.findViewById(R.id.tvSubmit);
        // The confirm dialog keeps its submit button disabled for 4 seconds, so after 3 seconds of
        // main-looper time it must still be disabled, and the next wait lets the rest pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("held back for 4 s", ok.isEnabled());
        until(ok::isEnabled);
        tap(ok);
        PaymentRetActivity ret = open(pay, PaymentRetActivity.class);
        assertEquals("提现申请成功", text(ret, R.id.tvResult));
        assertEquals("15元", text(ret, R.id.tvCashApplyAmt));
        assertEquals(ALIPAY, text(ret, R.id.tvReceiveAccount));
        assertEquals("完成", text(ret, R.id.tvSubmit));
        tap(ret.findViewById(R.id.tvSubmit));
        assertTrue(ret.isFinishing());
        assertTrue("FINISH_TSH closes the form", pay.isFinishing());

        // The server's page info read after the form closes shows the whole 15 yuan gone from the
        // balance, and cashInMoney is in fen, so 15 yuan is 1500.
        PaymentViewModel page = call(UUApi::getPaymentPageInfo);
        assertEquals(0, page.mCashAccountModel.accountBalance, 0);
        assertEquals(1500, page.mCashAccountModel.cashInMoney, 0);
    }

    @Test
    public void showsWithdrawalProgressAndDetail() {
        signIn(PHONE);
        earn();
        // Verifies through the API with the same ID and name the dialog would submit, before
        // either withdrawal is applied for.
        assertEquals("success", call(cb -> UUApi.userAuthentication(ID, NAME, cb)).code);
        // Two 10-yuan applications of 1000 fen each: the first is settled as failed with a reason,
        // the second as paid.
        String failed = withdraw(1000);
        assertTrue(StubServer.settleWithdrawal(failed, false, "支付宝账户异常"));
        String paid = withdraw(1000);
        assertTrue(StubServer.settleWithdrawal(paid, true, ""));

        MainActivity main = mineTab();
        // The balance of 5 is the 15 earned minus the 10 paid, so the failed 10 is expected back
        // in the balance; only the paid application counts toward 已提现.
        until(() -> "5".equals(text(main, R.id.tvBalance)));
        tap(main.findViewById(R.id.rlPP));
        PPActivity pp = open(main, PPActivity.class);
        assertEquals("已提现:  10元", text(pp, R.id.tvHasCashMoney));
        RecyclerView list = pp.findViewById(R.id.recyclerview);
        // The list has three children: a month header at 0, the paid application at 1 and the
        // failed one at 2, so the later application is listed first.
        until(() -> list.getChildCount() == 3);
        assertEquals("本月", text(list.getChildAt(0), R.id.tvMonth));
        assertEquals("提现成功", rowText(list, 1, R.id.tvStatus));
        assertEquals("提现失败", rowText(list, 2, R.id.tvStatus));
        assertEquals("10", rowText(list, 2, R.id.tvCashApplyAmt));
        assertEquals("转至支付宝账户", rowText(list, 2, R.id.tvLoanType));
        // A row joins the payee account and the payee name with two spaces.
        assertEquals(ALIPAY + "  " + NAME, rowText(list, 2, R.id.tvAccount));

        tap(list.getChildAt(2));
        PaymentDetailActivity detail = open(pp, PaymentDetailActivity.class);
        // The case id shown in the detail is the cashId that withdraw returned, and the reason
        // passed to settleWithdrawal appears in tvDesc2.
        until(() -> failed.equals(text(detail, R.id.tvCaseId)));
        assertEquals("提现失败", text(detail, R.id.tvStatusText));
        assertEquals("支付宝账户异常", text(detail, R.id.tvDesc2));
        assertEquals("￥10", text(detail, R.id.tvCashApplyAmt));
        assertEquals("支付宝 " + ALIPAY + " " + NAME, text(detail, R.id.tvReceiveUserName));
    }

    /** The home screen on the mine tab, with the signed-in account loaded. */
    private MainActivity mineTab() {
        MainActivity main = home();
        // Tab 3 is the mine tab. Waiting for the phone number there means the account has loaded
        // before callers read balances from it.
        View mine = tab(main, 3);
        until(() -> PHONE.equals(text(mine, R.id.tvMobile)));
        return main;
    }

    /** Earns 15 yuan as the server pays it: the high task 121 claimed, submitted with its screenshot, approved. */
    private void earn() {
        // Task 121 is claimed from home tab 3 and submitted with one screenshot entry;
        // StubServer.reviewTask then approves it, and that approval is what credits the 15 yuan.
        String id = claimTask(121, 3);
        assertEquals("success", call(cb -> UUApi.submitwithpic("[{\"code\":\"role\",\"value\":\"r\"}]",
                "600", "[{\"advertCourseId\":3,\"url\":\"u\"}]", id, cb)).code);
        assertTrue(StubServer.reviewTask(id, true, ""));
    }

    /** Applies through the server for a withdrawal of fen to the Alipay account; returns its cashId. */
    private String withdraw(int fen) {
        assertEquals("success", call(cb -> UUApi.confirmPayment(ALIPAY, NAME, 1, fen, cb)).code);
        // Takes entry 0 of the first progress page (page size 20) as the application just made, so
        // the method relies on the newest application coming first.
        PPViewModel progress = call(cb -> UUApi.paymentProgress(1, 20, cb));
        return progress.list.get(0).cashId;
    }

    /** Fills the real-name dialog, confirms, and returns the tip it answers with (closing the tip). */
    private String verify(Dialog idDialog, String id, String name) {
        ((TextView) idDialog.findViewById(R.id.ed_id)).setText(id);
        ((TextView) idDialog.findViewById(R.id.id_name)).setText(name);
        // Remembers the dialog showing before the tap and waits for a different one, so iconTip
        // reads the answer tip and not the real-name dialog or an earlier tip.
        Dialog before = getLatestDialog();
        tap(idDialog.findViewById(R.id.tvConfirm));
        until(() -> getLatestDialog() != before);
        return iconTip();
    }

    private void submit(PaymentActivity pay, String yuan) {
        ((TextView) pay.findViewById(R.id.edCashApplyAmt)).setText(yuan);
        // The outcome is read afterwards from whichever dialog the tap brings up.
        tap(pay.findViewById(R.id.tvSubmit));
    }

    /** The PayTip1Dialog sentence, after which the dialog is closed. */
    private String payTip() {
        Dialog d = getLatestDialog();
        // The sentence is split over three TextViews, with the amount in tvN between two text
        // parts, so the minimum-amount tip only reads "最小提现金额为 10…" once all three are joined.
        String s = text(d, R.id.tvA) + text(d, R.id.tvN) + text(d, R.id.tvB);
        tapInDialog(R.id.tvSubmit);
        return s;
    }

    /** The TipIconDialog text, after which the dialog is closed. */
    private String iconTip() {
        Dialog d = getLatestDialog();
        String s = text(d, R.id.tvContent);
        tapInDialog(R.id.tvConfirm);
        return s;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Positions are layout children, so the month header counts as row 0.
        return text(list.getChildAt(row), id);
    }
}
