package net.pririnor.app.viewModels;

import net.pririnor.app.models.PPModel;

import org.json.JSONObject;

/**
 * Withdrawal applications from data.list, newest first as the server sends them; bind appends.
 */
public class PPViewModel extends ListViewModel<PPModel> {
    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        bindDataList(root, list, PPModel::new);
    }
}
