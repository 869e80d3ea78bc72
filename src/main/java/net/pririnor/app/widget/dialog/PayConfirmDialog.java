/*
 * Shows the receiving account and user name for a payment and runs a caller-supplied Act0 when the
 * user confirms. A CounterUtil countdown keeps the submit button disabled and labelled with the
 * remaining seconds until it finishes. Callers need showDialog rather than show, since only
 * showDialog starts the countdown.
 */
package net.pririnor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.utils.CounterUtil;
import net.pririnor.app.utils.ScreenUtils;
import net.pririnor.app.widget.ext.Act0;

/**
 * @Description：支付金额确认
 */

public class PayConfirmDialog extends Dialog {

    private Context context;
    String ReceiveAccount;
    String ReceiveUserName;
    Act0 callback;
    private TextView mSubmit, tvCancel, tvReceiveAccount, tvReceiveUserName;
    /**
     * Taken from CounterUtil.getInstance() and initialised again in each constructor with this
     * dialog's listener.
     */
    private final CounterUtil mUtil;

    public PayConfirmDialog(Context context, String ReceiveAccount, String ReceiveUserName, Act0 callback) {
        super(context, R.style.Dialog);
        this.context = context;
        this.ReceiveAccount = ReceiveAccount;
        this.ReceiveUserName = ReceiveUserName;
        this.callback = callback;
        mUtil = CounterUtil.getInstance();
        // Configured with a 4000 ms span and a 1000 ms step.
        mUtil.init(4 * 1000L, 1000L, new CounterUtil.CountTimeListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // mSubmit is assigned later in initView. This is still fine because ticks only
                // come after start() in showDialog.
                mSubmit.setText("确定(" + (millisUntilFinished / 1000) + "s)");
                // Integer division drops the fraction: 3200 ms left gives 3 and the label
                // "确定(3s)".
                mSubmit.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the plain label returns and submit is enabled.
                mSubmit.setText("确定");
                mSubmit.setEnabled(true);
            }
        });
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_pay_confirm, null);
        mSubmit = v.findViewById(R.id.tvSubmit);
        tvCancel = v.findViewById(R.id.tvCancel);
        tvReceiveAccount = v.findViewById(R.id.tvReceiveAccount);
        tvReceiveUserName = v.findViewById(R.id.tvReceiveUserName);
        tvReceiveAccount.setText(ReceiveAccount);
        tvReceiveUserName.setText(ReceiveUserName);

        mSubmit.setOnClickListener(view -> {
            // The callback runs before the dialog closes; cancel closes without calling it.
            callback.run();
            dismiss();
        });
        tvCancel.setOnClickListener(view -> dismiss());

        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);


        setCancelable(false);
    }

    public void showDialog() {
        // Started before show so the countdown state applies as the dialog appears. Calling plain
        // show skips the countdown and leaves submit as the layout defines it.
        mUtil.start();
        show();
    }
}
