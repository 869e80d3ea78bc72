/*
 * Reads a creation time and three name and ID-card strings from the response's data object.
 */
package net.pririnor.app.viewModels;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthViewModel extends ViewModelBase {
    public long createTime;
    public String subIdCardNo;
    public String subUserName;
    public String userName;

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        if (data != null) {
            JSONObject jdata = data.optJSONObject("data");
            if (jdata == null)
                return;
            try {
                // Keys are read in this order, and the first missing or mistyped key stops the
                // rest. For example, a missing subUserName leaves subUserName and userName at
                // their prior values while createTime and subIdCardNo are already set.
                createTime = jdata.getLong("createTime");
                subIdCardNo = jdata.getString("subIdCardNo");
                subUserName = jdata.getString("subUserName");
                userName = jdata.getString("userName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
