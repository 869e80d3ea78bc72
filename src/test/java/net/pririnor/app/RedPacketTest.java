package net.pririnor.app;

import android.app.Dialog;
import android.view.View;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.widget.dialog.RedPacketDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/** The new-user red packet after a first sign-in: the server's amount, claimed once, balance up. */
public class RedPacketTest extends AppTestBase {

    private static final String PHONE = "13800000021";

    @Test
    public void firstSignInShowsTheRedPacketThatCreditsTheBalance() {
        MainActivity main = home();
        signIn(PHONE);
        Dialog red = claim();
        assertEquals(View.GONE, red.findViewById(R.id.rlLing).getVisibility());
        assertEquals("￥1.88", text(red, R.id.tvRedAmount));
        assertEquals(2, MSession.isHaveUserRegisterAward);
        tap(red.findViewById(R.id.ivKonw));
        assertFalse(red.isShowing());

        View mine = tab(main, 3);
        until(() -> "1.88".equals(text(mine, R.id.tvBalance)));
        assertEquals("1.88", text(mine, R.id.tvTotalIncome));
    }

    /** Waits for the red packet, opens it and waits for the claimed state. */
    private Dialog claim() {
        Dialog red = redPacket();
        tap(red.findViewById(R.id.red));
        until(() -> red.findViewById(R.id.rlLingWan).getVisibility() == View.VISIBLE);
        return red;
    }

    /** The red packet, once it shows. */
    private Dialog redPacket() {
        until(() -> getLatestDialog() instanceof RedPacketDialog && getLatestDialog().isShowing());
        return getLatestDialog();
    }
}
