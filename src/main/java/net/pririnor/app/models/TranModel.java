/*
 * Parses one transaction record from JSON; the extra constructors build records with only a time,
 * or a time and type, without JSON.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class TranModel extends ModelBase {
    public String account;
    public long createTime;
    public String icon;
    public String name;
    public String crasher;
    public String status;
    public String dateType;
    public double money;
    public int type;
    public TranModel() {
    }
    public TranModel(long createTime) {
        this.createTime=createTime;
    }
    public TranModel(long createTime,int type) {
        this.createTime=createTime;
        this.type=type;
    }
    {
        dateType = "";
    }
    @Override
    public void bind(JSONObject obj) {
        account=obj.optString("account");
        // bind overwrites createTime and type even when a constructor set them.
        createTime=obj.optLong("createTime");
        icon=obj.optString("icon");
        name=obj.optString("name");
        crasher=obj.optString("crasher");
        status=obj.optString("status");
        if(obj.has("money")){
            money=obj.optDouble("money");
            // Negative amounts are flipped, so a bound money is never negative; e.g. -12.5 becomes
            // 12.5.
            if(money<0) money=-money;
        }
        type=obj.optInt("type");
    }

}
