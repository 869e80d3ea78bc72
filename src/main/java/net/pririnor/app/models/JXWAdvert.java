/*
 * Parses one advert entry with snake_case keys from JSON, then derives three fields from others:
 * the advert id, the image and the prize flag.
 */
package net.pririnor.app.models;

import android.text.TextUtils;

import org.json.JSONObject;

public class JXWAdvert extends ModelBase {
    public int id;
    public String title;
    public String image;
    public String prize;
    public String slogan;
    public int type;
    public String app_name;
    public int is_prize;
    public int ad_id;
    public String max_prize;
    public int status;
    public int rid;
    public String prize_coin;
    public String uid;
    public String icon;
    public long cdate;
    public long end_time;
    public long start_time;
    public long expire_time;
    public int show_status;

    @Override
    public void bind(JSONObject obj) {
        ad_id = obj.optInt("ad_id");
        type = obj.optInt("type");
        id = obj.optInt("id");
        is_prize = obj.optInt("is_prize");
        max_prize = obj.optString("max_prize");
        status = obj.optInt("status");
        rid=obj.optInt("rid");
        show_status = obj.optInt("show_status");
        app_name=obj.optString("app_name");
        prize=obj.optString("prize");
        prize_coin = obj.optString("prize_coin");

        title=obj.optString("title");
        uid =obj.optString("uid");
        icon = obj.optString("icon");
        slogan =obj.optString("slogan");

        image = obj.optString("image");
        cdate=obj.optLong("cdate");
        end_time = obj.optLong("end_time");

        start_time = obj.optLong("start_time");
        expire_time = obj.optLong("expire_time");

        // ad_id falls back to id, and rid takes precedence when present
        if (ad_id == 0) {
            ad_id = id;
        }
        if (rid != 0) {
            ad_id = rid;
        }
        // icon, when given, replaces the image
        if (!TextUtils.isEmpty(icon)) {
            image = icon;
        }
        // show_status 5 forces is_prize to 1 whatever the parsed value; other statuses keep what
        // the JSON gave.
        if (show_status == 5) {
            is_prize = 1;
        }

    }
}
