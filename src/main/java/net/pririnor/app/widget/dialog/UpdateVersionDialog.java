/*
 * Shows a centered, non-cancelable update prompt built from layout dialog_update_version and a
 * VerModel. The model supplies the scrollable release text, the download address and a type, and
 * type 2 hides the cancel row. Confirm dismisses the dialog, opens the download address with an
 * ACTION_VIEW intent and then calls ActivityManagerUtil.exitApp.
 */
package net.pririnor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.models.VerModel;
import net.pririnor.app.utils.ActivityManagerUtil;
import net.pririnor.app.utils.ScreenUtils;

/**
 * 版本更新弹窗
 */
public class UpdateVersionDialog extends Dialog {
    private Context context;
    private VerModel mModel;
    
    public UpdateVersionDialog(Context context, VerModel model) {
        super(context, R.style.Dialog);
        this.context = context;
        this.mModel = model;
        initView();
    }
    
    private void initView() {
        View mBaseView = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
        TextView tvContent = mBaseView.findViewById(R.id.tvContent);
        TextView tvCancel = mBaseView.findViewById(R.id.tvCancel);
        TextView tvConfirm = mBaseView.findViewById(R.id.tvConfirm);
        LinearLayout llCancel = mBaseView.findViewById(R.id.llCancel);
        
        // Lets the content TextView scroll when the release text is longer than its height.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        // With a null model, no text or click handlers are set, and the cancel row keeps its
        // layout visibility.
        if (mModel != null) {
            if (!TextUtils.isEmpty(mModel.content)) {
                tvContent.setText(mModel.content);
            } else {
                tvContent.setText("");
            }

            tvCancel.setOnClickListener(v -> {
                dismiss();
            });

            tvConfirm.setOnClickListener(v -> {
                dismiss();
                Uri uri = Uri.parse(mModel.downUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The view intent is started before exitApp runs, so whatever handles the address
                // is launched before the app is closed.
                context.startActivity(intent);
                ActivityManagerUtil.exitApp();
            });
            
            // Type 2 removes the cancel row, leaving confirm, which exits the app, as the only
            // button; other types keep both.
            if (mModel.type == 2){
                llCancel.setVisibility(View.GONE);
            } else {
                llCancel.setVisibility(View.VISIBLE);
            }
        }
        
        setContentView(mBaseView);
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Window width is 80% of the screen width, truncated: 1080 gives 864.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        win.setAttributes(lp);
        setCancelable(false);
    }
}
