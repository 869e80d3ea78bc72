/*
 * Binds the home screen response, whose data value may be an array or an object. An array is read
 * as banners, with each field copied by hand. An object may carry version info, a page count, a
 * general advert list, and today and tomorrow advert lists. The results go into public lists that
 * are only appended to.
 */
package net.pririnor.app.viewModels;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.models.BannerModel;
import net.pririnor.app.models.VerModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends ViewModelBase {

    public List<BannerModel> banners = new ArrayList<>();
    public VerModel ver = new VerModel();
    public List<AdvertModel> mAdvertModels = new ArrayList<>();
    public List<AdvertModel> todayVos = new ArrayList<>();
    public List<AdvertModel> tomorrowVos = new ArrayList<>();
    public int pages;

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        try {
            // get throws when data is absent, so nothing is bound. A data value that is neither an
            // array nor an object matches no branch.
            Object obj = data.get("data");
            if (obj instanceof JSONArray) {
                JSONArray array = data.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    // Banner fields are copied key by key with opt reads, so missing keys become
                    // "" or 0.
                    BannerModel model = new BannerModel();
                    model.bannerName = json.optString("bannerName");
                    model.imgUrl = json.optString("imgUrl");
                    model.url = json.optString("url");
                    model.clickIcon = json.optString("clickIcon");
                    model.icon = json.optString("icon");
                    model.linkUrl = json.optString("linkUrl");
                    model.pageId = json.optInt("pageId");
                    banners.add(model);
                }
            }
            if (obj instanceof JSONObject) {
                JSONObject jobj = data.getJSONObject("data");
                // The presence of downUrl decides whether version info is read, and ver binds from
                // the whole data object, not a nested key.
                if (jobj.has("downUrl"))
                    ver.bind(jobj);
                // getInt throws on a non-numeric pages value, which skips the advert lists that
                // follow.
                if (jobj.has("pages"))
                    pages = jobj.getInt("pages");
                if (jobj.has("list")) {
                    JSONArray array = jobj.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        AdvertModel model = new AdvertModel();
                        model.bind(json);
                        mAdvertModels.add(model);
                    }
                }
                // Either key opens this block, and both arrays are then read with getJSONArray,
                // todayVos first.
                if (jobj.has("tomorrowVos")||jobj.has("todayVos")) {
                    JSONArray array = jobj.getJSONArray("todayVos");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        AdvertModel model = new AdvertModel();
                        // 今日广告
                        model.type = 2;
                        model.bind(json);
                        todayVos.add(model);
                    }
                   array  = jobj.getJSONArray("tomorrowVos");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        AdvertModel model = new AdvertModel();
                        model.bind(json);
                        tomorrowVos.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
