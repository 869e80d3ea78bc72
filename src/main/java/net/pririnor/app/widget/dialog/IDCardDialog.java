/*
 * Collects an ID card number and a name, checks both locally, and submits them through
 * UUApi.userAuthentication. The constructor creates a CheckStatusUtil bound to this dialog before
 * initView registers the two inputs with it. That utility then drives the confirm button through
 * setConfirmButtonStatus. A confirm click runs the local checks and calls the API. On success it
 * posts a refresh event chosen by the host activity's type, then shows a result tip and closes.
 */
package net.pririnor.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.home.AccountActivity;
import net.pririnor.app.controller.home.PaymentActivity;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.CheckStatusUtil;
import net.pririnor.app.utils.EditCheckUtil;
import net.pririnor.app.utils.ScreenUtils;

/**
 * @Description：实名认证
 */

public class IDCardDialog extends Dialog implements CheckStatusUtil.ConfirmButtonStatusListener {

    /**
     * Kept as an Activity so the response callback can test the host against PaymentActivity and
     * AccountActivity.
     */
    private Activity context;
    private TextView mConfirm;
    private CheckStatusUtil mCheckStatusUtil;


    public IDCardDialog(Activity context) {
        super(context, R.style.Dialog);
        this.context = context;
        // Must exist before initView, which registers the inputs with it; passing this makes the
        // utility call setConfirmButtonStatus.
        mCheckStatusUtil = new CheckStatusUtil(context, this);

        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_idcard, null);
        EditText ed_id = v.findViewById(R.id.ed_id);
        EditText id_name = v.findViewById(R.id.id_name);
        TextView tvCancel = v.findViewById(R.id.tvCancel);
        mConfirm = v.findViewById(R.id.tvConfirm);

        mCheckStatusUtil.addEd(ed_id);
        mCheckStatusUtil.addEd(id_name);

        mConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String idCard = ed_id.getText().toString();
                String name = id_name.getText().toString();

                // IDCardValidate reports failure by returning a non-empty string, so an empty
                // result means valid. The number is upper-cased only for this check; the unchanged
                // text is what gets sent to the API.
                if (!TextUtils.isEmpty(EditCheckUtil.IDCardValidate(idCard.toUpperCase()))) {
                    new TipIconDialog(context, "身份证号码格式错误，请检查", R.mipmap.tixian_ic_failure, R.string.confirm).show();
                    return;
                }
                if (!EditCheckUtil.verifyName(name)) {
                    new TipIconDialog(context, "姓名校验错误，请检查", R.mipmap.tixian_ic_failure, R.string.confirm).show();
                    return;
                }

                // Reached only after both checks pass. On success the posted event matches the
                // host activity; a host of neither type posts nothing.
                UUApi.userAuthentication(idCard, name, (status, result) -> {
                    if (status.equals("success")) {
                        if (context instanceof PaymentActivity)
                            BusProviderUtil.getInstance().post(new EventBase(EventBase.REFRESH_PAY_DATA));
                        if (context instanceof AccountActivity)
                            BusProviderUtil.getInstance().post(new EventBase(EventBase.REFRESH_VERIFY_DATA));
                        new TipIconDialog(context, "认证成功", R.mipmap.tixian_ic_successful, R.string.confirm).show();
                    } else if (!TextUtils.isEmpty(result.msg)) {
                        new TipIconDialog(context, result.msg, R.mipmap.tixian_ic_failure, R.string.confirm).show();
                    }

                    // Runs for every response, so the dialog closes whether or not authentication
                    // succeeded.
                    dismiss();
                });
            }
        });

        tvCancel.setOnClickListener(view -> dismiss());

        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);


        // With cancelable false, the back key and outside touches do not close it; only cancel or
        // a finished request does.
        setCancelable(false);
    }

    @Override
    public void setConfirmButtonStatus(boolean enable) {
        mConfirm.setEnabled(enable);
    }
}
