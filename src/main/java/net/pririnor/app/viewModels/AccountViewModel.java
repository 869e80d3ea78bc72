/*
 * Copies account amounts and user details from the response's data object into public fields, then
 * writes the withdrawable amount and mobile number into MSession and saves it.
 */
package net.pririnor.app.viewModels;

import net.pririnor.app.dao.MSession;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;

import org.json.JSONObject;

public class AccountViewModel extends ViewModelBase {
    public double balance;//用户余额
    public double todayEarns;//今日赚取
    public double totalIncome;//累计收入
    public double hasCashMoney;//可提现额度
    public String mobile;
    public boolean hasNotReadMsg;
    public String userId;

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        JSONObject jdata = data.optJSONObject("data");
        if (jdata == null)
            return;
        // The four amounts change only when their key is present, so absent keys keep earlier
        // values. hasNotReadMsg, mobile and userId are always overwritten, falling back to false
        // or "".
        if (jdata.has("balance"))
            balance = jdata.optDouble("balance");
        if (jdata.has("todayEarns"))
            todayEarns = jdata.optDouble("todayEarns");
        if (jdata.has("totalIncome"))
            totalIncome = jdata.optDouble("totalIncome");
        if (jdata.has("withdrawMoney"))
            hasCashMoney = jdata.optDouble("withdrawMoney");
        hasNotReadMsg = jdata.optBoolean("hasNotReadMsg");
        mobile = jdata.optString("mobile");
        userId = jdata.optString("userId");
        // MSession is written on every bind that gets this far, using hasCashMoney even when
        // withdrawMoney was absent; the amount goes through DoubleUtil.div with 100.00 and 2
        // before formatting.
        MSession.money = DigitUtil.formatDigit(DoubleUtil.div(hasCashMoney, 100.00, 2));
        MSession.phone = mobile;
        MSession.save();
    }
}
