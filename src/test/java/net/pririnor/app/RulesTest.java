/*
 * Calls the money, ID, name and account helpers and ViewModelBase.bind directly, with no screen,
 * then calls UUApi.getAccount first with StubServer running and then after stopping it. Only the
 * last test talks to the server, and StubServer.stop comes after the first call so that the same
 * request is seen both answered and failing. The account helper collects every reply, so a reply
 * that comes twice or off the main looper fails the test.
 */
package net.pririnor.app;

import android.os.Looper;

import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.EditCheckUtil;
import net.pririnor.app.viewModels.AccountViewModel;
import net.pririnor.app.viewModels.ViewModelBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules behind the payment and disciple screens: money shown from fen, the real-name and payee
 * checks, and the reply envelope every screen reads (including a server that cannot be reached).
 */
public class RulesTest extends AppTestBase {

    @Test
    public void moneyIsShownInYuanFromFen() {
        // yuan divides fen by 100 to 2 places, and formatDigit drops trailing zeros: 1500 shows
        // "15" and 20 shows "0.2", while 1 keeps "0.01".
        assertEquals("16.88", yuan(1688));
        assertEquals("15", yuan(1500));
        assertEquals("0.2", yuan(20));
        assertEquals("0.01", yuan(1));
        // 1050 / 100 = 10.5, which the int cast cuts to 10. At scale 0, 2000 / 100d is 20, and 2 /
        // 3 at 2 places rounds to 0.67.
        assertEquals(10, (int) DoubleUtil.div(1050, 100, 2));
        assertEquals(20, (int) DoubleUtil.div(2000, 100d, 0));
        assertEquals(0.67, DoubleUtil.div(2, 3, 2), 0);
    }

    @Test
    public void idCardNameAndAccountChecks() {
        // An empty result means valid, and both the 18-character and the 15-digit forms pass. The
        // rejects include an empty string, a changed last character, a lowercase x, a 16-digit
        // string and impossible dates.
        assertEquals("", EditCheckUtil.IDCardValidate("11010519491231002X"));
        assertEquals("", EditCheckUtil.IDCardValidate("110105491231002"));
        for (String bad : new String[]{"", "110105194912310021", "11010519491231002x", "1101051949123100", "110105194902301230",
                "110105299001011239", "11010519491231002Y", "110105491331002"})
            assertNotEquals(bad, "", EditCheckUtil.IDCardValidate(bad));

        // A name needs at least two Chinese characters, and a middle dot may join parts but not
        // start the name; null, Latin letters and digits fail.
        assertTrue(EditCheckUtil.verifyName("张三"));
        assertTrue(EditCheckUtil.verifyName("阿卜杜·热合曼"));
        for (String bad : new String[]{null, "", "张", "Zhang San", "张三1", "·张三"})
            assertFalse(bad, EditCheckUtil.verifyName(bad));

        // An 11-digit mobile number or an email passes. Each bad value must fail both checks,
        // because the payee field accepts either form.
        assertTrue(EditCheckUtil.isMobileNO("13912345678"));
        assertTrue(EditCheckUtil.checkEmail("zhang.san@qq.com"));
        for (String bad : new String[]{"1391234567", "12912345678", "zhangsan", "zhang@qq", "@qq.com"})
            assertFalse(bad, EditCheckUtil.isMobileNO(bad) || EditCheckUtil.checkEmail(bad));
    }

    @Test
    public void replyEnvelopeReachesTheCallerOnTheMainThread() throws Exception {
        ViewModelBase vm = new ViewModelBase();
        // data goes into extra, and extra1 and extras are copied as given. An object in data
        // leaves extra at 0, and bind(null) must not throw.
        vm.bind(new JSONObject("{\"code\":\"success\",\"msg\":\"m\",\"data\":188,\"extra1\":\"T1\",\"extras\":\"SN1\"}"));
        assertEquals("success m 188 T1 SN1", vm.code + " " + vm.msg + " " + vm.extra + " " + vm.extra1 + " " + vm.extras);
        vm = new ViewModelBase();
        vm.bind(new JSONObject("{\"code\":\"success\",\"data\":{\"a\":1}}"));
        assertEquals(0, vm.extra);
        vm.bind(null);

        // After StubServer.stop, the same request must still answer once, with code error.network
        // and a non-empty message.
        account();
        StubServer.stop();
        AccountViewModel dead = account();
        assertEquals("error.network", dead.code);
        assertFalse(dead.msg.isEmpty());
    }

    private static String yuan(long fen) {
        return DigitUtil.formatDigit(DoubleUtil.div(fen, 100, 2));
    }

    /** getAccount's reply, checking that it comes once and on the main thread. */
    private AccountViewModel account() {
        List<AccountViewModel> replies = new ArrayList<>();
        UUApi.getAccount((code, m) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            assertEquals(code, m.code);
            replies.add(m);
        });
        until(() -> !replies.isEmpty());
        // After the first reply, one more second of main-looper time gives any duplicate reply the
        // chance to arrive before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, replies.size());
        return replies.get(0);
    }
}
