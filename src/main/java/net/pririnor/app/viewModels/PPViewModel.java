package net.pririnor.app.viewModels;

import net.pririnor.app.models.PPModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Withdrawal applications from data.list, newest first as the server sends them; bind appends.
 */
public class PPViewModel extends ListViewModel<PPModel> {
    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        JSONObject d = root == null ? null : root.optJSONObject("data");
        JSONArray array = d == null ? null : d.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            PPModel model = new PPModel();
            model.bind(array.optJSONObject(i));
            list.add(model);
        }
    }
}
