/*
 * Parses version info from JSON: content text, download URL and an integer type, with empty
 * strings or 0 for missing keys.
 */
package net.pririnor.app.models;

import org.json.JSONObject;

public class VerModel extends ModelBase {
    public String content,downUrl;
    public int type;
    @Override
    public void bind(JSONObject obj) {
        content=obj.optString("content");
        downUrl=obj.optString("downUrl");
        type=obj.optInt("type");
    }
}
