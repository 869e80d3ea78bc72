/*
 * Turns one reply into MessageDetailModel items and appends them to the inherited list, reading
 * them from data.list. The public row field starts at 20.
 */
package net.pririnor.app.viewModels;

import net.pririnor.app.models.MessageDetailModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailViewModel extends ListViewModel<MessageDetailModel> {

    public int row = 20;

    /**
     * Appends each page to list, so list keeps earlier items until clear() is called.
     */
    @Override
    public void bind(JSONObject data) {
        super.bind(data);
        if (data != null) {
            // optJSONObject gives null when data is missing or is not an object, so such a reply
            // leaves list unchanged.
            JSONObject jdata = data.optJSONObject("data");
            if (jdata == null)
                return;
            try {
                // getJSONArray throws when list is absent or not an array. The catch then ends
                // parsing, and any items already appended stay.
                JSONArray array = jdata.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    MessageDetailModel model = new MessageDetailModel();
                    model.bind(obj);
                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
