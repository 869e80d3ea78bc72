/*
 * Parses a balance summary plus a list of accounts: bind sets the scalar amounts first, then binds
 * each element of acCashAccountVoList into an inner CashAccount.
 */
package net.pririnor.app.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashAccountModel extends ModelBase {
    public double accountBalance;
    public double cashInMinMoney;
    public double hasCashMoney;
    public double cashInMoney;
    public List<CashAccount> acCashAccountVoList = new ArrayList<>();
    @Override
    public void bind(JSONObject obj) {
        // These three have no guard, so a missing key gives NaN, whereas cashInMoney below stays
        // 0.0 when absent.
        accountBalance=obj.optDouble("accountBalance");
        cashInMinMoney=obj.optDouble("cashInMinMoney");
        hasCashMoney=obj.optDouble("hasCashMoney");
        if(obj.has("cashInMoney")){
            cashInMoney=obj.optDouble("cashInMoney");
        }
        JSONArray list = obj.optJSONArray("acCashAccountVoList");
        // A missing or non-array list returns early with the list unchanged; the scalars are
        // already set by then.
        if(list==null) return;
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj1 = list.optJSONObject(i);
            CashAccount account=new CashAccount();
            account.bind(obj1);
            acCashAccountVoList.add(account);
        }
    }

    /**
     * Inner (non-static) class, so each instance holds a reference to its CashAccountModel and
     * must be created from one, as bind does.
     */
    public class CashAccount extends ModelBase{
        public String account;
        public String userName;
        public int type;
        @Override
        public void bind(JSONObject obj) {
            account=obj.optString("account");
            userName=obj.optString("userName");
            type=obj.optInt("type");
        }
    }
}
