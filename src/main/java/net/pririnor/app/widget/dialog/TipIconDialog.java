/*
 * Builds a centered, non-cancelable dialog from layout dialog_icon_tip that shows an icon, a
 * message and a single confirm button. Either constructor applies the Cus_Dialog style and then
 * runs initView. initView fills the views, wires the button and sizes the window. Tapping confirm
 * closes the dialog first and then calls onConfirm on the listener, if one was given.
 */
package net.pririnor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.utils.ScreenUtils;

/**
 * 弹窗提示
 */
public class TipIconDialog extends Dialog {
    private DialogListener listener;
    
    public TipIconDialog(@NonNull Context context, String content, @DrawableRes int imgIcon, @StringRes int confirmText) {
        super(context, R.style.Cus_Dialog);
        // Passes the listener field, which is still null at this point, so with this constructor
        // confirm only dismisses the dialog.
        initView(context, content, imgIcon, context.getString(confirmText), listener);
    }
    
    public TipIconDialog(@NonNull Context context, String content, @DrawableRes int imgIcon, @StringRes int confirmText, DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, content, imgIcon, context.getString(confirmText), listener);
    }
    
    /**
     * @param content     内容
     * @param imgIcon     图标res
     * @param confirmText 确定按钮文字
     */
    private void initView(final Context context, String content, @DrawableRes int imgIcon, String confirmText, final DialogListener listener) {
        View mBaseView = LayoutInflater.from(context).inflate(R.layout.dialog_icon_tip, null);
        TextView tvConfirm = mBaseView.findViewById(R.id.tvConfirm);
        TextView tvContent = mBaseView.findViewById(R.id.tvContent);
        ImageView imgVu = mBaseView.findViewById(R.id.icon);
        imgVu.setImageResource(imgIcon);
        tvContent.setText(content);
        tvConfirm.setText(confirmText);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss is called before the callback, so onConfirm runs after the dialog is
                // closed; a null listener is skipped.
                if (null != listener)
                    listener.onConfirm();
            }
        });
        setContentView(mBaseView);
        
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width is three quarters of the value ScreenUtils.getScreenWidth returns, truncated: 1080
        // gives 810.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        win.setAttributes(lp);
        // Back presses and outside taps do not close it, so it closes only through the confirm
        // button or a direct dismiss call.
        setCancelable(false);
    }
    
    public interface DialogListener {
        void onCancel();
        
        void onConfirm();
    }
    
    
}
