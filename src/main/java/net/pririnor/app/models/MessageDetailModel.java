/*
 * Parses one message's detail from JSON.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class MessageDetailModel extends ModelBase {
    public int msgId;
    public String msgTitle;
    public String msgContent;
    public long msgTime;
    public int linkType;
    public String link;
    @Override
    public void bind(JSONObject obj) {
        msgId=obj.optInt("msgId");
        linkType=obj.optInt("linkType");
        // Field names differ from the JSON keys: msgTitle, msgContent, msgTime and link come from
        // title, content, createTime and linkUrl.
        msgTitle=obj.optString("title");
        msgContent=obj.optString("content");
        msgTime=obj.optLong("createTime");
        link=obj.optString("linkUrl");
    }
}
