package net.pririnor.app;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.widget.dialog.RedPacketDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 3: the new-user red packet after a first sign-in: the server's amount, claimed once, balance up. */
public class RedPacketTest extends AppTestBase {

    private static final String PHONE = "13800000021";

    @Test
    public void firstSignInShowsTheRedPacketThatCreditsTheBalance() {
        MainActivity main = home();
        signIn(PHONE);
        Dialog red = claim(main);
        assertEquals(View.GONE, red.findViewById(R.id.rlLing).getVisibility());
        assertEquals("￥1.88", text(red.findViewById(R.id.tvRedAmount)));
        assertEquals(2, MSession.isHaveUserRegisterAward);
        tap(red.findViewById(R.id.ivKonw));
        assertFalse(red.isShowing());

        tap(main.findViewById(R.id.tabMine));
        until(() -> mine(main) != null && "1.88".equals(text(mine(main).findViewById(R.id.tvBalance))));
        assertEquals("1.88", text(mine(main).findViewById(R.id.tvTotalIncome)));
    }

    @Test
    public void aSecondClaimIsRefused() {
        MainActivity main = home();
        signIn(PHONE);
        tap(claim(main).findViewById(R.id.ivclose));
        signIn(PHONE);
        assertEquals("the server says claimed, so no red packet", 2, MSession.isHaveUserRegisterAward);

        // a red packet shown all the same (as after a sign-in with a stale flag) is refused by the server
        BusProviderUtil.getInstance().post(new EventBase<>(EventBase.RED_PACKET));
        Dialog again = redPacket(main);
        tap(again.findViewById(R.id.red));
        until(() -> "新人红包已领取过了".equals(hint()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rlLing).getVisibility());
    }

    /** Waits for main's red packet, opens it and waits for the claimed state. */
    private Dialog claim(MainActivity main) {
        Dialog red = redPacket(main);
        tap(red.findViewById(R.id.red));
        until(() -> red.findViewById(R.id.rlLingWan).getVisibility() == View.VISIBLE);
        return red;
    }

    /** The red packet showing over this activity (tabs of earlier tests stay on the event bus). */
    private Dialog redPacket(MainActivity main) {
        Dialog[] found = new Dialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof RedPacketDialog && ((ContextWrapper) d.getContext()).getBaseContext() == main && d.isShowing())
                    found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** The mine tab's view, once it is there. */
    private static View mine(MainActivity main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab3");
        return tab == null ? null : tab.getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
