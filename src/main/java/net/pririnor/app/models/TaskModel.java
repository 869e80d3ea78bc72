/*
 * Parses one task entry from JSON; Serializable, so instances can go through Java serialization.
 */
package net.pririnor.app.models;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskModel extends ModelBase implements Serializable {
    /**
     * Not read by bind: starts false and changes only by direct assignment.
     */
    public boolean isClick;
    public int appId;
    public int advertId;
    public int advertLimitTime;
    public long createTime;
    public String advertName;
    public String appCorn;
    public String taskId;
    public int advertType;
    public long serverTimestamp;
    @Override
    public void bind(JSONObject obj) {
        appId=obj.optInt("appId");
        advertId=obj.optInt("advertId");
        advertLimitTime=obj.optInt("advertLimitTime");
        createTime=obj.optLong("createTime");
        serverTimestamp=obj.optLong("serverTimestamp");
        advertType=obj.optInt("advertType");
        advertName=obj.optString("advertName");
        appCorn=obj.optString("appCorn");
        taskId=obj.optString("taskId");
    }
}
