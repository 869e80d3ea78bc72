/*
 * Tests the login screen by typing straight into its fields and tapping its buttons, then checking
 * the hint shown and the session token. askCode reads the code the stub server recorded for the
 * phone, so a submit can use the exact code sent. When the stub binds a phone to another device,
 * the server's answer brings up a TipDialog; confirming finishes the login, while cancelling
 * leaves the token empty.
 */
package net.pririnor.app;

import android.widget.TextView;

import net.pririnor.app.controller.home.LoginActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.widget.dialog.TipDialog;

import org.junit.Test;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/** Sign in or register with phone and SMS code; each input fault shows its hint; a device change asks first. */
public class LoginTest extends AppTestBase {

    @Test
    public void signsInWithTheSmsCode() {
        signIn("13800000001");
        // A non-empty token is what marks the session as signed in.
        assertFalse(MSession.token.isEmpty());
        assertEquals("13800000001", MSession.phone);
    }

    @Test
    public void emptyPhoneShortPhoneAndWrongCodeShowTheirHints() {
        // Launched with no extras, as a plain login.
        LoginActivity login = launch(LoginActivity.class, null);
        tap(login.findViewById(R.id.tv_yzm));
        assertEquals("请输入手机号", hint());

        // A seven-digit phone is rejected on submit even though a code was typed.
        type(login, R.id.ed_phone, "1380000");
        type(login, R.id.ed_yzm, "123456");
        tap(login.findViewById(R.id.tvSubmit));
        assertEquals("请输入正确的手机号", hint());

        String code = askCode(login, "13800000002");
        // Picks a code sure to differ from the one sent: if the server sent six zeros the test
        // types six ones, otherwise six zeros.
        type(login, R.id.ed_yzm, code.equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.tvSubmit));
        until(() -> "验证码错误，请重新输入".equals(hint()));
        assertFalse(login.isFinishing());
        assertTrue(MSession.token.isEmpty());
    }

    @Test
    public void aDeviceChangeIsConfirmedThenSignsIn() {
        // Binding the phone to a different device makes the next login a device change.
        StubServer.bindDevice("13800000003", "another-phone");
        LoginActivity login = submitWithCode("13800000003");
        TipDialog ask = deviceQuestion();
        assertEquals("更换登录设备", text(ask, R.id.tvTitle));
        tapInDialog(R.id.tvConfirm);
        until(login::isFinishing);
        assertFalse(MSession.token.isEmpty());
        // Signing in again without a prompt shows the change was saved.
        signIn("13800000003"); // the phone is bound to this device now: no question next time
    }

    @Test
    public void aDeclinedDeviceChangeStaysSignedOut() {
        StubServer.bindDevice("13800000004", "another-phone");
        LoginActivity login = submitWithCode("13800000004");
        TipDialog ask = deviceQuestion();
        tapInDialog(R.id.tvCancel);
        assertFalse(ask.isShowing());
        assertFalse(login.isFinishing());
        assertTrue(MSession.token.isEmpty());
    }

    private void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    /** Enters the phone, asks for a code and returns the code the server sent. */
    private String askCode(LoginActivity login, String phone) {
        type(login, R.id.ed_phone, phone);
        tap(login.findViewById(R.id.tv_yzm));
        // Waits until the stub server has recorded a code for this phone; before that smsCode
        // gives null.
        until(() -> StubServer.smsCode(phone) != null);
        return StubServer.smsCode(phone);
    }

    private LoginActivity submitWithCode(String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.ed_yzm, askCode(login, phone));
        tap(login.findViewById(R.id.tvSubmit));
        return login;
    }

    private TipDialog deviceQuestion() {
        // instanceof is false for null, so this also waits until any dialog exists.
        until(() -> getLatestDialog() instanceof TipDialog && getLatestDialog().isShowing());
        return (TipDialog) getLatestDialog();
    }
}
