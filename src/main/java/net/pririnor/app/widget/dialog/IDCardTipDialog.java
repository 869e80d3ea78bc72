/*
 * First step of identity verification. It offers a link to the user agreement, a confirm button
 * that opens IDCardDialog, and a cancel button. The view is built in the constructor so the dialog
 * can be shown right away.
 */
package net.pririnor.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.utils.ActivityManagerUtil;
import net.pririnor.app.utils.ScreenUtils;

/**
 * @Description：实名认证第一步
 */

public class IDCardTipDialog extends Dialog {

    private Activity context;


    public IDCardTipDialog(Activity context) {
        super(context, R.style.Dialog);
        this.context = context;

        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_idcdard_tip, null);
        TextView tvCancel = v.findViewById(R.id.tvCancel);
        TextView tvConfirm = v.findViewById(R.id.tvConfirm);
        TextView xieye = v.findViewById(R.id.xieye);

        xieye.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Closes this prompt first, then opens the agreement page MSession.userProtocol.
                // The page opens from whatever activity ActivityManagerUtil reports as current,
                // not from the stored context.
                dismiss();
                MNavigation.GoToWeb(ActivityManagerUtil.getInstance().getCurrentActivity(), MSession.userProtocol);
            }
        });

        tvConfirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The next dialog is shown before this one is dismissed; both use the same host
                // Activity.
                new IDCardDialog(context).show();
                dismiss();
            }
        });

        tvCancel.setOnClickListener(view -> dismiss());

        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);


        // Not cancelable, so the only ways out are the three tappable views.
        setCancelable(false);
    }

}
