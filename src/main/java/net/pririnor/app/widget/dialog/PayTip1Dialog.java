/*
 * Displays a withdrawal warning chosen by type, with a single button that closes it.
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
import net.pririnor.app.utils.ScreenUtils;

/**
 * @Description：提现提示
 */

public class PayTip1Dialog extends Dialog {
    private Context context;
    private String message;
    /**
     * 1 shows the minimum-amount message built around message; 2 shows the balance-exceeded
     * message. Any other value leaves the layout's own text.
     */
    private int type;

    public PayTip1Dialog(Context context, String message, int type) {
        super(context, R.style.Dialog);
        this.context = context;

        this.message = message;
        this.type = type;

        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_pay_tip1, null);
        TextView mSubmit = v.findViewById(R.id.tvSubmit);
        TextView tvA = v.findViewById(R.id.tvA);
        TextView tvB = v.findViewById(R.id.tvB);
        TextView tvN = v.findViewById(R.id.tvN);

        switch (type) {
            case 1:
                // tvA, tvN and tvB carry prefix, amount and suffix. With message "10", the texts
                // become "最小提现金额为 ", "10" and " 元".
                tvA.setText("最小提现金额为 ");
                tvB.setText(" 元");
                tvN.setText(message);
                break;
            case 2:
                // Clears the amount and suffix so only the fixed sentence shows; message is
                // ignored.
                tvA.setText("提现金额不能大于账户余额");
                tvB.setText("");
                tvN.setText("");
                break;
        }


        mSubmit.setOnClickListener(view -> {
            dismiss();
        });

        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Width is 75% of the screen, for example 810 px on a screen 1080 px wide.
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);


        setCancelable(false);
    }

}
