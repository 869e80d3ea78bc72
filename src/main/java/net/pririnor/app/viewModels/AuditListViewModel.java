/*
 * Fills the inherited list with one AuditModel for each entry of data.list.
 */
package net.pririnor.app.viewModels;

import net.pririnor.app.models.AuditModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditListViewModel extends ListViewModel<AuditModel> {

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        if (data != null) {
            JSONObject jdata = data.optJSONObject("data");
            if (jdata == null)
                return;
            try {
                // A missing list key or a non-object entry throws JSONException, and entries added
                // before that point stay. The list is not cleared first, so repeated binds append.
                JSONArray array = jdata.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AuditModel model = new AuditModel();
                    model.bind(obj);
                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
