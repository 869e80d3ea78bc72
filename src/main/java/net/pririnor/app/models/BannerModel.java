/*
 * Parses one banner entry from JSON; every string field falls back to an empty string and pageId
 * to 0 when its key is missing.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class BannerModel extends ModelBase {
    public String bannerName,clickIcon,imgUrl,url,icon,linkUrl;
    public int pageId;
    @Override
    public void bind(JSONObject obj) {
        bannerName=obj.optString("bannerName");
        clickIcon=obj.optString("clickIcon");
        imgUrl=obj.optString("imgUrl");
        url=obj.optString("url");
        icon=obj.optString("icon");
        linkUrl=obj.optString("linkUrl");
        pageId=obj.optInt("pageId");
    }
}
