/*
 * Reads the four invite fields from the data object. Without data they keep their earlier values,
 * "" at first.
 */
package net.pririnor.app.viewModels;

import org.json.JSONObject;

/**
 * The invite link and the texts shared with it.
 */
public class ShareViewModel extends ViewModelBase {
    public String invited_url = "", invited_title = "", invited_content = "", invited_img = "";

    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        JSONObject d = root == null ? null : root.optJSONObject("data");
        if (d == null)
            return;
        // optString gives "" for a missing key.
        invited_url = d.optString("invited_url");
        invited_title = d.optString("invited_title");
        invited_content = d.optString("invited_content");
        invited_img = d.optString("invited_img");
    }
}
