/*
 * Drives the disciple tab end to end against the stub server, signing users in and reading what
 * the screens show through AppTestBase's helpers. A disciple is tied to a master by setting
 * OpenInstall install data that carries the master's invite code before the disciple signs in. The
 * share dialog's QR code is checked by decoding its bitmap with ZXing and comparing the text with
 * the link built from the stub's host and the invite code.
 */
package net.pririnor.app;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fm.openinstall.OpenInstall;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.pririnor.app.controller.home.DisRuleActivity;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.viewModels.ShareViewModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/**
 * Invite disciples (QR code of the invite link, save, copy, share); disciple totals and rankings;
 * the disciple reward rules.
 */
public class DiscipleTest extends AppTestBase {
    /**
     * The masked numbers asserted below come from MASTER, keeping its first three and last four
     * digits: 13800000051 shows as 138****0051.
     */
    private static final String MASTER = "13800000051", DISCIPLE = "13800000052";

    @After
    public void clearInvite() {
        // Install data is static to OpenInstall, so it is cleared after each test to keep one
        // test's invite from reaching the next sign-in.
        OpenInstall.setInstallData(null);
    }

    @Test
    public void invitesWithQrCopyShareAndSave() throws Exception {
        signIn(MASTER);
        // The code is cut from the server's own invite URL, and HOST carries the stub's port, so
        // this is the exact link the dialog should encode.
        String link = MConfig.HOST + "/invite?code=" + inviteCode();
        MainActivity main = home();
        Dialog share = openShare(main);
        assertEquals(link, decodeQr(share.findViewById(R.id.ivQR)));

        // The looper clock is moved a second on before the long click, as tap does before each
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The save is expected to land in the Pictures directory, which the test environment does
        // not create on its own.
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures").mkdirs(); // as on a phone
        share.findViewById(R.id.ivQR).performLongClick();
        assertEquals("保存成功!", getTextOfLatestToast());
        // The first broadcast must be the media-scanner request for the saved image, and the file
        // it names must not be empty.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        tap(share.findViewById(R.id.fuzhi));
        assertEquals("复制成功!", getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Idling lets the dismissal posted by the copy run before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isShowing());

        // The dialog is opened again because copying closed it.
        share = openShare(main);
        tap(share.findViewById(R.id.weixin));
        shadowOf(Looper.getMainLooper()).idle();
        // The share goes out as a chooser that wraps an ACTION_SEND whose text contains the link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        assertEquals("分享成功", getTextOfLatestToast());
    }

    @Test
    public void showsDiscipleTotalsAndRankings() {
        signIn(MASTER);
        OpenInstall.setInstallData("{\"code\":\"" + inviteCode() + "\"}");
        signIn(DISCIPLE);
        // The reading task pays 1 yuan; at the 20% first-commission rate the master earns 0.2, the
        // figure asserted below.
        finishReadingTask();
        signIn(MASTER);

        MainActivity main = home();
        View tab = tab(main, 2);
        // Only the first field is waited on; the rest are read at once.
        until(() -> "1人".equals(text(tab, R.id.tvTodayNewSlaveCount)));
        assertEquals("0.2元", text(tab, R.id.tvTodaySlaveAwardMoney));
        assertEquals("累计收徒数量:  1", text(tab, R.id.tvSlaveCount));
        assertEquals("累计提成:  0.2", text(tab, R.id.tvSlaveTotalAwardMoney));
        ViewFlipper ticker = tab.findViewById(R.id.viewflipper);
        assertEquals("138****0051 今日收徒提成 0.2 元", ((TextView) ticker.getChildAt(0)).getText().toString());

        until(() -> rankRows(tab) != null && rankRows(tab).getChildCount() == 1);
        View first = rankRows(tab).getChildAt(0);
        assertEquals("1", text(first, R.id.tvN));
        assertEquals("138****0051", text(first, R.id.tvMobile));
        assertEquals("0.2", text(first, R.id.tvMoney));

        // The disciple earns again (0.15 to the master); back on the tab, the ranking shows the sum and the ticker both
        // commissions, each once.
        signIn(DISCIPLE);
        assertEquals("success", call(cb -> UUApi.submit("[{\"code\":\"nickname\",\"value\":\"小明\"}]",
                claimTask(101, 3), "90", cb)).code);
        signIn(MASTER);
        // The same home screen is paused and resumed rather than relaunched; its top ranking row
        // must reach 0.2 + 0.15 = 0.35.
        comeBack(main);
        until(() -> rankRows(tab) != null && "0.35".equals(text(rankRows(tab).getChildAt(0), R.id.tvMoney)));
        // Two ticker entries, one per commission, with neither repeated.
        assertEquals(2, ticker.getChildCount());
    }

    @Test
    public void showsTheRewardRules() {
        // The rules screen is reached without signing in.
        MainActivity main = home();
        tap(tab(main, 2).findViewById(R.id.tvDis));
        DisRuleActivity rules = open(main, DisRuleActivity.class);
        // The unit text appearing marks the rules as loaded; each assertion then joins a value
        // with its unit, as in 20 and % giving 20%.
        until(() -> "%".equals(text(rules, R.id.tvAndroidFirstOpt)));
        assertEquals("20%", text(rules, R.id.tvAndroidValueFirst) + text(rules, R.id.tvAndroidFirstOpt));
        assertEquals("10%", text(rules, R.id.tvAndroidValueFollow) + text(rules, R.id.tvAndroidFollowOpt));
        assertEquals("1元", text(rules, R.id.tvPhoneValueFirst) + text(rules, R.id.tvPhoneFirstOpt));
        assertEquals("0.2元", text(rules, R.id.tvPhoneValueFollow) + text(rules, R.id.tvPhoneFollowOpt));
        assertEquals("20元封顶", text(rules, R.id.tvF));
        assertEquals("20元封顶", text(rules, R.id.tvF1));
        assertEquals(View.VISIBLE, rules.findViewById(R.id.llAndroid).getVisibility());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.llPhone).getVisibility());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.iv_).getVisibility());
    }

    /** The rows of the day ranking (the first page of the ranking tabs), or null before it is built. */
    private RecyclerView rankRows(View tab) {
        android.support.v4.view.ViewPager pager = tab.findViewById(R.id.viewPager);
        // The pager's first child is taken as the day ranking page.
        return pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.recyclerview);
    }

    /** Taps 收徒赚钱 and waits for the share dialog's QR code. */
    private Dialog openShare(MainActivity main) {
        View tab = tab(main, 2);
        // The dialog shown before the tap is remembered so the wait ends only on a new dialog
        // whose QR image is set.
        Dialog before = getLatestDialog();
        tap(tab.findViewById(R.id.tvSubmit));
        until(() -> getLatestDialog() != before && ((ImageView) getLatestDialog().findViewById(R.id.ivQR)).getDrawable() != null);
        return getLatestDialog();
    }

    private static String decodeQr(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, read row by row with the bitmap's width as the stride.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** The signed-in user's invite code, from the invite link the server hands out. */
    private String inviteCode() {
        ShareViewModel invite = call(UUApi::getInviteContent);
        // Adding 5 skips the text "code=" itself, so everything after it is returned as the code.
        return invite.invited_url.substring(invite.invited_url.indexOf("code=") + 5);
    }

    /** The signed-in user claims and finishes the reading task 111 (1 yuan, paid at once). */
    private void finishReadingTask() {
        // claimTask polls until the server assigns a task id; the submit is then expected to
        // answer "success".
        String id = claimTask(111, 3);
        assertEquals("success", call(cb -> UUApi.submit("", id, "180", cb)).code);
    }
}
