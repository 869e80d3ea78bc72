/*
 * Asks the user to confirm deleting one message and hands that message back through
 * DialogDeleteListener. Views are bound in onCreate, which runs on the first show, so the button
 * fields stay null until then.
 */
package net.pririnor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.models.MessageDetailModel;
import net.pririnor.app.utils.ScreenUtils;

/**
 * @Description：Dialog删除信息
 */

public class MessageDeleteDialog extends Dialog implements View.OnClickListener {
    private DialogDeleteListener dialogDeleteListener;
    /**
     * The message given at construction, returned unchanged to the listener on delete.
     */
    private MessageDetailModel item;
    private Context context;
    private TextView tvCancel, tvDelete;

    public MessageDeleteDialog(Context context, MessageDetailModel item, DialogDeleteListener dialogDeleteListener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.item = item;
        this.dialogDeleteListener = dialogDeleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message_delete);
        tvCancel = findViewById(R.id.tvCancel);
        tvDelete = findViewById(R.id.tvDelete);

        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);

        setCancelable(false);

    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view identity against the two stored buttons; any other view does
        // nothing.
        if (view == tvCancel) {
            dismiss();
        }
        if (view == tvDelete) {
            // The listener runs before dismiss, so it sees the dialog still showing. Cancel never
            // calls it.
            dialogDeleteListener.deleteMessage(item);
            dismiss();
        }

    }

    public interface DialogDeleteListener {
        void deleteMessage(MessageDetailModel item);
    }
}
