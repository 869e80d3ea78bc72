/*
 * Parses account totals plus a list of income entries: bind sets each total only when its key is
 * present, then binds every element of accountIncomeLast7Days into an inner Income.
 */
package net.pririnor.app.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RapModel extends ModelBase {
    public double totalIncome;
    public double balance;
    public double freezeBalance;
    public double withdrawMoney;
    public ArrayList<Income> accountIncomeLast7Days = new ArrayList<>();
    @Override
    public void bind(JSONObject obj) {
        // The guards keep 0.0 rather than NaN for missing totals, and keep any earlier value when
        // the key is absent.
        if(obj.has("totalIncome"))  totalIncome=obj.optDouble("totalIncome");
        if(obj.has("balance"))  balance=obj.optDouble("balance");
        if(obj.has("freezeBalance"))  freezeBalance=obj.optDouble("freezeBalance");
        if(obj.has("withdrawMoney"))  withdrawMoney=obj.optDouble("withdrawMoney");
        JSONArray list = obj.optJSONArray("accountIncomeLast7Days");
        // Without the array bind returns with the list untouched; repeated binds append rather
        // than replace.
        if(list==null) return;
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj1 = list.optJSONObject(i);
            Income income=new Income();
            income.bind(obj1);
            accountIncomeLast7Days.add(income);
        }
    }
    /**
     * Inner (non-static) class, so each Income holds a reference to its RapModel.
     */
    public class Income extends ModelBase{
        public double money;
        public long ymd;
        @Override
        public void bind(JSONObject obj) {
            money=obj.optDouble("money");
            // optLong yields 0 when ymd is missing.
            ymd=obj.optLong("ymd");
        }
    }
}
