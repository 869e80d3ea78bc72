/*
 * Reads the login result from the response's data object: a token, title and content text, and
 * three integer flags.
 */
package net.pririnor.app.viewModels;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends ViewModelBase {
    public String token;
    public int isLoginOrRegister;
    public int isHaveUserRegisterAward;
    public int changeDeviceSituation;
    public String title;
    public String content;

    @Override
    public void bind(JSONObject jobj) {
        super.bind(jobj);
        if (jobj != null) {
            JSONObject jdata = jobj.optJSONObject("data");
            if (jdata == null)
                return;
            try {
                // Each field is set only when its key is present, so absent keys keep earlier
                // values. A present key of the wrong type makes getInt or getString throw and
                // skips every field after it in this order; for example, a non-numeric
                // isLoginOrRegister leaves content, title and token unset.
                if (jdata.has("changeDeviceSituation")) {
                    changeDeviceSituation = jdata.getInt("changeDeviceSituation");
                }
                if (jdata.has("isHaveUserRegisterAward"))
                    isHaveUserRegisterAward = jdata.getInt("isHaveUserRegisterAward");
                if (jdata.has("isLoginOrRegister")) {
                    isLoginOrRegister = jdata.getInt("isLoginOrRegister");
                }
                if (jdata.has("content"))
                    content = jdata.getString("content");
                if (jdata.has("title"))
                    title = jdata.getString("title");
                if (jdata.has("token"))
                    token = jdata.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
