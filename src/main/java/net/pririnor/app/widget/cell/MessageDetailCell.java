/*
 * Fills one message_detail_item row with a message's title, time and content. A long press opens a
 * delete dialog that reports to the listener passed in. The detail button appears only when the
 * message has a link, and tapping it opens that link in a web page.
 */
package net.pririnor.app.widget.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.models.MessageDetailModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.widget.AutoWrapTextView;
import net.pririnor.app.widget.dialog.MessageDeleteDialog;

public class MessageDetailCell extends CellBase<MessageDetailModel> {
    private TextView tvMessageTitle = $(R.id.tvMessageTitle);
    private TextView tvMessageTime = $(R.id.tvMessageTime);
    private AutoWrapTextView tvMessageContent = $(R.id.tvMessageContent);
    private TextView tvDetail = $(R.id.tvDetail);
    private MessageDeleteDialog.DialogDeleteListener dialogDeleteListener;

    public MessageDetailCell(Context context, MessageDeleteDialog.DialogDeleteListener listener) {
        // The two-argument base constructor is used, so this cell has no ViewHolder.
        super(context, R.layout.message_detail_item);
        this.dialogDeleteListener = listener;
    }

    @Override
    public void bind(MessageDetailModel item, int position) {
        super.bind(item, position);
        // An empty title is set to "" rather than skipped, so text from an earlier bind does not
        // remain.
        if (!TextUtils.isEmpty(item.msgTitle)) {
            tvMessageTitle.setText(item.msgTitle);
        } else {
            tvMessageTitle.setText("");
        }
        tvMessageTime.setText(DateUtil.getyMdHm(item.msgTime));
        if (!TextUtils.isEmpty(item.msgContent)) {
            tvMessageContent.setText(item.msgContent);
        } else {
            tvMessageContent.setText("");
        }
        // The button is shown only for a non-empty link, which is the value DetailClick opens.
        if (!TextUtils.isEmpty(item.link)) {
            tvDetail.setVisibility(View.VISIBLE);
        } else {
            tvDetail.setVisibility(View.GONE);
        }
        // New listeners are attached on each bind so they capture the current item.
        view.setOnLongClickListener(new LongClick(context, item));
        tvDetail.setOnClickListener(new DetailClick(context, item));
    }

    class LongClick implements View.OnLongClickListener {
        private Context context;
        private MessageDetailModel item;

        public LongClick(Context c, MessageDetailModel item) {
            this.context = c;
            this.item = item;
        }

        @Override
        public boolean onLongClick(View v) {
            MessageDeleteDialog dialog = new MessageDeleteDialog(context, item, dialogDeleteListener);
            dialog.show();
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

    class DetailClick implements View.OnClickListener {
        private Context context;
        private MessageDetailModel item;

        public DetailClick(Context c, MessageDetailModel item) {
            this.context = c;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Only an ActivityBase context can navigate; from any other context the tap does
            // nothing.
            if (context instanceof ActivityBase) {
                MNavigation.GoToWeb(((ActivityBase) context), item.link);
            }
        }
    }
}
