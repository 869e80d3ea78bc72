/*
 * Parses one audit record for a submitted task from JSON.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class AuditModel extends ModelBase {
    public int appId;
    public double advertAwardAmt;
    public String advertName;
    public long auditTime;
    public long createTime;
    public String failReason;
    public String imgSrc;
    public long submitTime;
    public String taskSerialNo;
    @Override
    public void bind(JSONObject obj) {
        // optInt yields 0 when appId is missing.
        appId=obj.optInt("appId");
        // The has() guard keeps 0.0 instead of optDouble's NaN when the key is missing.
        if(obj.has("advertAwardAmt")) {
            advertAwardAmt=obj.optDouble("advertAwardAmt");
        }
        advertName=obj.optString("advertName");
        // When a time key is absent the field keeps its current value, 0 on a fresh instance.
        if(obj.has("auditTime")) {
            auditTime=obj.optLong("auditTime");
        }
        if(obj.has("createTime")) {
            createTime=obj.optLong("createTime");
        }
        failReason=obj.optString("failReason");
        imgSrc=obj.optString("imgSrc");
        if(obj.has("submitTime")) {
            submitTime=obj.optLong("submitTime");
        }
        taskSerialNo=obj.optString("taskSerialNo");
    }
}
