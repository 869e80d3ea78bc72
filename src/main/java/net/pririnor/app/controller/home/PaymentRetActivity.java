/*
 * Shows the result of a withdrawal request, built from a result type and a PPModel carried in the
 * launching Intent. doInitArgs must run before doInitView, which reads the model's fields
 * directly, so the Intent must carry a "ppModel" extra. On success, leaving by the button, the
 * back arrow or the back key posts a FINISH_TSH event on the bus before finishing, so subscribers
 * to that event hear that the flow is done. On failure the screen just closes.
 */
package net.pririnor.app.controller.home;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.models.PPModel;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.DigitUtil;

/**
 * 提现结果页
 */

public class PaymentRetActivity extends ActivityBase {
    private PPModel ppModel;
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvSubmit;
    private ImageView iv;
    // 1=success 0=fail
    private int type;

    private TextView tvCashApplyAmt;
    private TextView tvReceiveUserName;
    private TextView tvReceiveAccount;
    private TextView tvResult;
    private TextView tvMsg;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_ret;
    }

    @Override
    protected void doInitArgs() {
        // A missing "type" extra defaults to 0, so the failure layout is shown.
        type = getIntent().getIntExtra("type", 0);
        ppModel = (PPModel) getIntent().getSerializableExtra("ppModel");
    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        tvSubmit = $(R.id.tvSubmit);
        ivBack = $(R.id.ivBack);

        iv = findViewById(R.id.iv);
        tvCashApplyAmt = findViewById(R.id.tvCashApplyAmt);
        tvReceiveUserName = findViewById(R.id.tvReceiveUserName);
        tvReceiveAccount = findViewById(R.id.tvReceiveAccount);
        tvResult = findViewById(R.id.tvResult);
        tvMsg = findViewById(R.id.tvMsg);

        tvCashApplyAmt.setText(DigitUtil.formatDigit(ppModel.cashApplyAmt) + "元");
        tvReceiveAccount.setText(ppModel.receiveAccount);
        tvReceiveUserName.setText(ppModel.receiveUserName);

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("提现结果");
        // A type other than 0 or 1 leaves the button text, the icon and the button listener as the
        // layout defines them.
        if (type == 0) {
            tvSubmit.setText("重新申请");
            iv.setImageResource(R.mipmap.tixian_ic_failure);
            // "Reapply" only finishes, which returns to the previous screen so the user can submit
            // again.
            tvSubmit.setOnClickListener(v -> {
                finish();
            });
            tvResult.setText("提现申请失败");
            // Only the failure case shows the server message from ppModel.msg.
            tvMsg.setText(ppModel.msg);
        } else if (type == 1) {
            tvSubmit.setText("完成");
            iv.setImageResource(R.mipmap.tixian_ic_successful);
            tvSubmit.setOnClickListener(v -> {
                BusProviderUtil.getInstance().post(new EventBase(EventBase.FINISH_TSH));
                finish();
            });
        }


        // The back arrow matches the submit button: the finish event is posted only on success.
        ivBack.setOnClickListener(v -> {
            if (type == 1) {
                BusProviderUtil.getInstance().post(new EventBase(EventBase.FINISH_TSH));
            }
            finish();
        });
    }

    @Override
    protected void doLoadData() {


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On success the event is posted and the activity finishes here, and super still handles
        // the key. On failure only super's default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type == 1) {
                BusProviderUtil.getInstance().post(new EventBase(EventBase.FINISH_TSH));
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
