/*
 * Parses a cash application record from JSON; Serializable, so instances can go through Java
 * serialization.
 */
package net.pririnor.app.models;

import java.io.Serializable;

import org.json.JSONObject;

public class PPModel extends ModelBase implements Serializable {
    public double cashApplyAmt;
    public int cashStatus;
    public int loanType;
    public int month;
    public String cashId,receiveAccount,receiveUserName,msg;
    public long updateTime;
    @Override
    public void bind(JSONObject obj) {
        // No has() guard, so a missing key leaves NaN.
        cashApplyAmt=obj.optDouble("cashApplyAmt");
        cashStatus=obj.optInt("cashStatus");
        loanType=obj.optInt("loanType");
        cashId=obj.optString("cashId");
        receiveAccount=obj.optString("receiveAccount");
        receiveUserName=obj.optString("receiveUserName");
        updateTime=obj.optLong("updateTime");
    }
    public PPModel() {
    }
    /**
     * Builds a record carrying only an update time, without JSON; other fields keep defaults until
     * bind or direct assignment, and bind overwrites updateTime.
     */
    public PPModel(long updateTime) {
        this.updateTime=updateTime;
    }
}
