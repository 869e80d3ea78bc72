/*
 * Reads configuration links and contact fields from a response nested as data.appConfigVo.
 */
package net.pririnor.app.models;

import net.pririnor.app.viewModels.ViewModelBase;

import org.json.JSONObject;

public class AppConfigModel extends ViewModelBase {
    public String linkUs, privacy, userProtocol,qq, companyPhone;
    @Override
    public void bind(JSONObject obj) {
        // Each level is checked because optJSONObject returns null for a missing or non-object
        // value; any miss leaves all fields untouched, still null, instead of throwing.
        if(obj==null)return;
        obj=obj.optJSONObject("data");
        if(obj==null)return;
        obj=obj.optJSONObject("appConfigVo");
        if(obj==null)return;
        linkUs=obj.optString("linkUs");
        privacy=obj.optString("privacy");
        userProtocol=obj.optString("userProtocol");
        qq=obj.optString("qq");
        companyPhone=obj.optString("companyPhone");
    }
}
