/*
 * Parses an award summary response. The outer bind reads five numeric totals from the data object,
 * then fills six lists, each entry built by binding one of the three nested model types to its
 * JSON object. The nested types read every field with opt methods, so missing keys yield defaults
 * rather than errors. The lists are only appended to, so binding the same instance twice
 * accumulates entries.
 */
package net.pririnor.app.viewModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.models.ModelBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisViewModel extends ViewModelBase implements Serializable {
    /**
     * One award setting entry; every field uses optInt, so a missing or non-numeric key becomes 0.
     */
    public static class SlaveAwardSettingVo extends ModelBase {
        public int awardType;
        public int platform;
        public int valueFirst;
        public int valueFollow;

        @Override
        public void bind(JSONObject data) {
            awardType = data.optInt("awardType");
            platform = data.optInt("platform");
            valueFirst = data.optInt("valueFirst");
            valueFollow = data.optInt("valueFollow");
        }
    }

    /**
     * One per-mobile total for the top-ten lists; optDouble yields NaN when summoney is absent.
     */
    public static class AwardTraceSlaveTop10Total extends ModelBase implements Serializable {
        public String mobile;
        public double summoney;

        @Override
        public void bind(JSONObject data) {
            mobile = data.optString("mobile");
            summoney = data.optDouble("summoney");
        }
    }

    /**
     * One award record; money likewise becomes NaN when absent.
     */
    public static class NewAwardTrace extends ModelBase implements Serializable {
        public String mobile;
        public double money;

        @Override
        public void bind(JSONObject data) {
            mobile = data.optString("mobile");
            money = data.optDouble("money");
        }
    }

    public int todaySlaveAwardMoney;
    public int todayNewSlaveCount;
    public double slaveTotalAwardMoney;
    public int slaveCount;
    public int contributeLimit;
    /**
     * These three lists share one entry type and differ only in their source key: today, week or
     * month.
     */
    public ArrayList<AwardTraceSlaveTop10Total> todayAwardTraceSlaveTop10TotalVoList = new ArrayList<>();
    public ArrayList<AwardTraceSlaveTop10Total> weekAwardTraceSlaveTop10TotalVoList = new ArrayList<>();
    public ArrayList<AwardTraceSlaveTop10Total> monthAwardTraceSlaveTop10TotalVoList = new ArrayList<>();

    /**
     * Both lists hold the same setting type and are filled from slaveAwardSettingVoList and
     * awardSettingList respectively.
     */
    public List<SlaveAwardSettingVo> slaveAwardSettingVoList = new ArrayList<>();
    public List<SlaveAwardSettingVo> awardSettingList = new ArrayList<>();

    public List<NewAwardTrace> todayNewAwardTraceList = new ArrayList<>();

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        try {
            // A missing or non-object data value throws here and nothing is read. The scalar reads
            // below use opt methods and cannot throw.
            JSONObject jobj = data.getJSONObject("data");
            // optInt truncates fractional JSON numbers, so 12.9 becomes 12. slaveTotalAwardMoney
            // keeps fractions and falls back to 0 instead of NaN.
            todaySlaveAwardMoney = jobj.optInt("todaySlaveAwardMoney");
            todayNewSlaveCount = jobj.optInt("todayNewSlaveCount");
            slaveTotalAwardMoney = jobj.optDouble("slaveTotalAwardMoney", 0);
            slaveCount = jobj.optInt("slaveCount");
            contributeLimit = jobj.optInt("contributeLimit");

            // Each list is read only when its key exists. A present key whose value is not an
            // array, or an entry that is not an object, throws and skips every list after it,
            // while lists already filled stay filled.
            if (jobj.has("todayAwardTraceSlaveTop10TotalVoList")) {
                JSONArray array = jobj.getJSONArray("todayAwardTraceSlaveTop10TotalVoList");
                if (array == null)
                    return;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AwardTraceSlaveTop10Total model = new AwardTraceSlaveTop10Total();
                    model.bind(obj);
                    todayAwardTraceSlaveTop10TotalVoList.add(model);
                }
            }
            if (jobj.has("weekAwardTraceSlaveTop10TotalVoList")) {
                JSONArray array = jobj.getJSONArray("weekAwardTraceSlaveTop10TotalVoList");
                if (array == null)
                    return;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AwardTraceSlaveTop10Total model = new AwardTraceSlaveTop10Total();
                    model.bind(obj);
                    weekAwardTraceSlaveTop10TotalVoList.add(model);
                }
            }
            if (jobj.has("monthAwardTraceSlaveTop10TotalVoList")) {
                JSONArray array = jobj.getJSONArray("monthAwardTraceSlaveTop10TotalVoList");
                if (array == null)
                    return;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AwardTraceSlaveTop10Total model = new AwardTraceSlaveTop10Total();
                    model.bind(obj);
                    monthAwardTraceSlaveTop10TotalVoList.add(model);
                }
            }
            if (jobj.has("slaveAwardSettingVoList")) {
                JSONArray array = jobj.getJSONArray("slaveAwardSettingVoList");
                if (array == null)
                    return;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    SlaveAwardSettingVo model = new SlaveAwardSettingVo();
                    model.bind(obj);
                    slaveAwardSettingVoList.add(model);
                }
            }
            if (jobj.has("awardSettingList")) {
                JSONArray array = jobj.getJSONArray("awardSettingList");
                if (array == null)
                    return;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    SlaveAwardSettingVo model = new SlaveAwardSettingVo();
                    model.bind(obj);
                    awardSettingList.add(model);
                }
            }
            // This is the last list read, so a failure in any earlier list leaves it empty.
            if (jobj.has("todayNewAwardTraceList")) {
                JSONArray array = jobj.getJSONArray("todayNewAwardTraceList");
                if (array == null)
                    return;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    NewAwardTrace model = new NewAwardTrace();
                    model.bind(obj);
                    todayNewAwardTraceList.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
