package net.pririnor.app.viewModels;

import net.pririnor.app.models.RapModel;

import org.json.JSONObject;

/**
 * Account totals and the last seven days of income.
 */
public class RapViewModel extends ViewModelBase {
    public RapModel mRapModel = new RapModel();

    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        JSONObject d = root == null ? null : root.optJSONObject("data");
        if (d != null)
            mRapModel.bind(d);
    }
}
