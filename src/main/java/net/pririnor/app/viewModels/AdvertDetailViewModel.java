/*
 * Binds the response's data object into one AdvertDetailModel. A missing or non-object data value
 * makes getJSONObject throw; the trace is printed and mModel keeps its earlier contents.
 */
package net.pririnor.app.viewModels;

import net.pririnor.app.models.AdvertDetailModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertDetailViewModel extends ViewModelBase {

    public AdvertDetailModel mModel = new AdvertDetailModel();

    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        try {
            JSONObject jobj = data.getJSONObject("data");
            mModel.bind(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
