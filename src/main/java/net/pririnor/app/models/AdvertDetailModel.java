/*
 * Holds the detail of one advert task parsed from a JSON object. bind copies the scalar fields
 * with org.json opt getters, so a missing key gives an empty string, 0 or NaN instead of throwing.
 * The two course lists are then filled by binding each array element into a nested AdvertCourse.
 * bind appends to the lists without clearing them, so binding the same instance twice accumulates
 * entries.
 */
package net.pririnor.app.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertDetailModel extends ModelBase {
    public String boundId,reminder,storeRank,attention,accumulateSymbol;
    public String countDownTimes,downUrl;
    public String subhead,accountPlayInfo,notice;
    public String keyWord, name,description;
    public String imgSrc;
    public int accumulateNum;
    public int advertType;
    public double awardAmt;
    public int limitTime;
    public int cornerMark;
    public long experienceTime;
    public long taskCreateTime;
    public long serverTimestamp;
    public int id;
    public int unitPrice;
    public int taskMode;
    public int limitNumType;
    public int limitTimeType;
    public String taskStep;
    /**
     * Created eagerly so callers can iterate without null checks even when the key is absent from
     * the JSON.
     */
    public List<AdvertCourse> advertDetailCourseVo = new ArrayList<>();
    public List<AdvertCourse> advertPicCourseVo = new ArrayList<>();
    @Override
    public void bind(JSONObject obj) {
        boundId=obj.optString("boundId");
        reminder=obj.optString("reminder");
        storeRank=obj.optString("storeRank");
        attention=obj.optString("attention");
        accumulateSymbol=obj.optString("accumulateSymbol");
        countDownTimes=obj.optString("countDownTimes");
        downUrl=obj.optString("downUrl");
        subhead=obj.optString("subhead");
        accountPlayInfo=obj.optString("accountPlayInfo");
        name=obj.optString("name");
        description=obj.optString("description");
        imgSrc=obj.optString("imgSrc");
        keyWord=obj.optString("keyWord");
        accumulateNum=obj.optInt("accumulateNum");
        advertType=obj.optInt("advertType");
        // Read without a has() guard, so a missing key leaves NaN, optDouble's default, rather
        // than 0.0.
        awardAmt=obj.optDouble("awardAmt");
        limitTime=obj.optInt("limitTime");
        cornerMark=obj.optInt("cornerMark");
        experienceTime=obj.optLong("experienceTime");
        taskCreateTime=obj.optLong("taskCreateTime");
        serverTimestamp=obj.optLong("serverTimestamp");
        id=obj.optInt("id");
        unitPrice=obj.optInt("unitPrice");
        taskMode=obj.optInt("taskMode");
        limitNumType=obj.optInt("limitNumType");
        limitTimeType=obj.optInt("limitTimeType");
        taskStep=obj.optString("taskStep");
        notice=obj.optString("notice");
        // getJSONArray throws when the key is absent, hence the has() check; a value that is not
        // an array still throws JSONException, which the catch below swallows.
        if(obj.has("advertDetailCourseVo")){
            try {
                JSONArray array=obj.getJSONArray("advertDetailCourseVo");
                // getJSONObject throws on a non-object element; the loop then stops, keeping
                // courses bound before that element and dropping the rest.
                for (int i = 0; i < array.length(); i++) {
                    AdvertCourse course=new AdvertCourse();
                    course.bind(array.getJSONObject(i));
                    advertDetailCourseVo.add(course);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Same pattern as the detail courses, with the same partial fill when an element is bad.
        if(obj.has("advertPicCourseVo")){
            try {
                JSONArray array=obj.getJSONArray("advertPicCourseVo");
                for (int i = 0; i < array.length(); i++) {
                    AdvertCourse course=new AdvertCourse();
                    course.bind(array.getJSONObject(i));
                    advertPicCourseVo.add(course);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Static, so it can be created without an enclosing AdvertDetailModel; ids and type default to
     * 0 and strings to empty when keys are missing.
     */
    public static class AdvertCourse extends ModelBase{
        public int id;
        public String url;
        public String notice;
        public String imgUrl;
        public int type;
        @Override
        public void bind(JSONObject obj) {
            id=obj.optInt("id");
            imgUrl=obj.optString("imgUrl");
            url=obj.optString("url");
            notice=obj.optString("notice");
            type=obj.optInt("type");

        }
    }
}
