package net.pririnor.app.viewModels;

import net.pririnor.app.models.TranModel;

import org.json.JSONObject;

/**
 * Transactions from data.list, newest first as the server sends them; bind appends.
 */
public class TranViewModel extends ListViewModel<TranModel> {
    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        bindDataList(root, list, TranModel::new);
    }
}
