/*
 * A general tip dialog with an optional title, optional content, a confirm button and an optional
 * cancel button, reporting clicks through DialogListener. Every constructor leads into the
 * resource-id initView, which turns ids into strings and passes them to the string initView that
 * builds the view. Empty text hides the title, the content or the whole cancel row. An empty
 * confirm text, however, keeps the layout's own label. Both buttons dismiss first and then call
 * the listener if one was given.
 */
package net.pririnor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.utils.ScreenUtils;

public class TipDialog extends Dialog {

    /**
     * Kept as a field so setTvContent can change the text after construction.
     */
    TextView tvContent;
    private DialogListener listener;

    public TipDialog(@NonNull Context context, String content) {
        super(context, R.style.Cus_Dialog);
        // Title and confirm text are empty and the cancel id is 0. The result shows the content
        // alone, with the layout's confirm label and no cancel row.
        initView(context, "", content, 0, 0, null);
    }

    public TipDialog(@NonNull Context context, String content, DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, "", content, 0, 0, listener);
    }

    public TipDialog(@NonNull Context context, String content, @StringRes int confirm) {
        super(context, R.style.Cus_Dialog);
        initView(context, "", content, confirm, 0, null);
    }

    public TipDialog(@NonNull Context context, String content, @StringRes int confirm, DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, "", content, confirm, 0, listener);
    }

    public TipDialog(@NonNull Context context, String content, @StringRes int confirm, @StringRes int cancel, final DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, "", content, confirm, cancel, listener);
    }

    /**
     * Passes empty content, so the body is hidden and only the title and buttons show.
     */
    public TipDialog(@NonNull Context context, String title, String confirmText, String cancelText, final DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, title, "", confirmText, cancelText, listener);
    }

    public TipDialog(@NonNull Context context, String title, String content, @StringRes int confirm, final DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, title, content, confirm, 0, listener);
    }

    public TipDialog(@NonNull Context context, String title, String content, @StringRes int confirm, @StringRes int cancel, final DialogListener listener) {
        super(context, R.style.Cus_Dialog);
        initView(context, title, content, confirm, cancel, listener);
    }

    private void initView(Context context, String title, String content, @StringRes int confirm, @StringRes int cancel, final DialogListener listener) {
        // A resource id of 0 means no text. For example, confirm R.string.confirm with cancel 0
        // yields that string as the confirm label and an empty cancel text.
        initView(context, title, content, confirm != 0 ? context.getString(confirm) : "", cancel != 0 ? context.getString(cancel) : "", listener);
    }

    private void initView(Context context, String title, String content, String confirmText, String cancelText, final DialogListener listener) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        tvContent = v.findViewById(R.id.tvContent);
        TextView tvCancel = v.findViewById(R.id.tvCancel);
        TextView tvConfirm = v.findViewById(R.id.tvConfirm);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        LinearLayout cancelView = v.findViewById(R.id.llCancel);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // An empty confirm text leaves the label defined in the layout rather than clearing it.
        if (!TextUtils.isEmpty(confirmText)) {
            tvConfirm.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        } else {
            // The whole llCancel container is hidden, not just the text, so only confirm remains.
            cancelView.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested before the callback, so a listener that opens another
                // dialog does so after this one has been asked to close.
                dismiss();
                if (listener != null) listener.onCancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onConfirm();
            }
        });

        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);

        // Not cancelable, so the buttons are the only way to close it, even with no listener.
        setCancelable(false);
    }


    public void setTvContent(String content) {
        try {
            // Appending "" turns a null argument into the text "null"; the catch prints any
            // exception instead of throwing.
            tvContent.setText(content + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks run after dismiss. onCancel can fire only when the cancel row is visible and
     * tapped.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }
}
