package net.pririnor.app;

import android.app.Dialog;
import android.view.View;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.widget.dialog.RedPacketDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/** Job 3: the new-user red packet after a first sign-in: the server's amount, claimed once, balance up. */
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

    @Test
    public void aSecondClaimIsRefused() {
        home();
        signIn(PHONE);
        tap(claim().findViewById(R.id.ivclose));
        signIn(PHONE);
        assertEquals("the server says claimed, so no red packet", 2, MSession.isHaveUserRegisterAward);

        // a red packet shown all the same (as after a sign-in with a stale flag) is refused by the server
        BusProviderUtil.getInstance().post(new EventBase<>(EventBase.RED_PACKET));
        Dialog again = redPacket();
        tap(again.findViewById(R.id.red));
        until(() -> "新人红包已领取过了".equals(hint()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rlLing).getVisibility());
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
