/*
 * Parses a summary of one advert from JSON; Serializable, so instances can go through Java
 * serialization.
 */
package net.pririnor.app.models;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvertModel extends ModelBase implements Serializable {
    public int advertType;
    public double awardAmt;
    public int id;
    public long createTime;
    public String imgSrc;
    public int lastNum;
    public String name,description;
    public long startTime;
    public String taskId,taskSerialNo;
    public int type;
    @Override
    public void bind(JSONObject obj) {
        advertType=obj.optInt("advertType");
        // Read only when the key exists, so a missing key keeps 0.0 rather than optDouble's NaN.
        if(obj.has("awardAmt")) awardAmt=obj.optDouble("awardAmt");
        id=obj.optInt("id");
        imgSrc=obj.optString("imgSrc");
        lastNum=obj.optInt("lastNum");
        name=obj.optString("name");
        description=obj.optString("description");
        startTime=obj.optLong("startTime");
    }
}
