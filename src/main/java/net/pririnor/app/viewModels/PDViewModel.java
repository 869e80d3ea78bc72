/*
 * Reads one withdrawal reply: the base reads the envelope, then the amount, status and payee
 * fields come from the data object, and each log entry becomes a CashLog appended to
 * acCashLogVoList.
 */
package net.pririnor.app.viewModels;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.models.ModelBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One withdrawal: amount in cents, status (10 applied, 98 failed, 99 done), payee, and its log
 * (the application first, then the result).
 */
public class PDViewModel extends ViewModelBase {
    /**
     * One log line: optTime is read as a long (0 when absent) and optRemark as a string ("" when
     * absent).
     */
    public static class CashLog extends ModelBase {
        public long optTime;
        public String optRemark;

        @Override
        public void bind(JSONObject obj) {
            optTime = obj.optLong("optTime");
            optRemark = obj.optString("optRemark");
        }
    }

    public double cashApplyAmt;
    public int cashStatus;
    public String receiveAccount = "", receiveUserName = "";
    public List<CashLog> acCashLogVoList = new ArrayList<>();

    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        // With no root or no data object, the fields keep their earlier values.
        JSONObject d = root == null ? null : root.optJSONObject("data");
        if (d == null)
            return;
        // Yields 0 when cashApplyAmt is missing or not numeric.
        cashApplyAmt = d.optDouble("cashApplyAmt", 0);
        cashStatus = d.optInt("cashStatus");
        receiveAccount = d.optString("receiveAccount");
        receiveUserName = d.optString("receiveUserName");
        JSONArray logs = d.optJSONArray("acCashLogVoList");
        // The null check sits in the loop condition, so a missing array adds nothing. Entries are
        // appended, so a second bind adds to the earlier ones.
        for (int i = 0; logs != null && i < logs.length(); i++) {
            CashLog log = new CashLog();
            log.bind(logs.optJSONObject(i));
            acCashLogVoList.add(log);
        }
    }
}
