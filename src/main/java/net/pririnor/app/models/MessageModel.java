/*
 * Parses one message list entry from JSON.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class MessageModel extends ModelBase {
    public int isNewMsg;
    public int linkType,msgType;
    public String msgTitle,msgLast,msgTime;
    public String subTitle,title;
    public String msgUrl;
    public long createTime;
    public String content;
    @Override
    public void bind(JSONObject obj) {
        isNewMsg=obj.optInt("isNewMsg");
        linkType=obj.optInt("linkType");
        msgTitle=obj.optString("msgTitle");
        msgLast=obj.optString("msgLast");
        // Kept as the raw string, while createTime holds a long from its own key.
        msgTime=obj.optString("msgTime");
        subTitle=obj.optString("subTitle");
        // Read from the linkUrl key, not a key matching the field name.
        msgUrl=obj.optString("linkUrl");
        title=obj.optString("title");
        createTime=obj.optLong("createTime");
        content=obj.optString("content");
    }
}
