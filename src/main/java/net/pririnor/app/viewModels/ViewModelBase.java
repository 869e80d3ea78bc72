package net.pririnor.app.viewModels;

import org.json.JSONObject;

/**
 * Base of every reply model. bind reads the envelope {code, msg, data, extra1, extras}; extra holds
 * data when the server sends a number there (tasklog's last step, the register award amount).
 */
public class ViewModelBase {
    public String code = "", msg = "", extra1 = "", extras = "";
    public int extra;

    public void bind(JSONObject root) {
        if (root == null)
            return;
        code = root.optString("code");
        msg = root.optString("msg");
        extra1 = root.optString("extra1");
        extras = root.optString("extras");
        Object data = root.opt("data");
        if (data instanceof Number)
            extra = ((Number) data).intValue();
    }
}
