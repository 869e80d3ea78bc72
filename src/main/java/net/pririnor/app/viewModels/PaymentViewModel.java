package net.pririnor.app.viewModels;

import net.pririnor.app.models.CashAccountModel;

import org.json.JSONObject;

/**
 * The withdrawal page: balance, limits and the stored payee account (amounts in cents).
 */
public class PaymentViewModel extends ViewModelBase {
    public CashAccountModel mCashAccountModel = new CashAccountModel();

    @Override
    public void bind(JSONObject root) {
        super.bind(root);
        JSONObject d = root == null ? null : root.optJSONObject("data");
        if (d != null)
            mCashAccountModel.bind(d);
    }
}
