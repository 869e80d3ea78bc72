/*
 * Fills one message_list_item row with a message's title and content, a system or personal icon,
 * and a new-message marker. Tapping the row opens the message detail screen for that message's
 * title and type.
 */
package net.pririnor.app.widget.cell;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.models.MessageModel;

public class MessageListCell extends CellBase<MessageModel> {
    private ImageView ivHead = $(R.id.ivHead);
    private ImageView ivNew = $(R.id.ivNew);
    private TextView tvSysTip = $(R.id.tvSysTip);
    private TextView tvSysTitle = $(R.id.tvSystitle);
    private TextView tvSysTime = $(R.id.tvSysTime);

    public MessageListCell(Context context) {
        super(context, R.layout.message_list_item);

    }

    public void bind(MessageModel item, int position) {
        super.bind(item, position);
        // Null or empty text is replaced with "" so an earlier bind's text is cleared.
        if (!TextUtils.isEmpty(item.title)) {
            tvSysTip.setText(item.title);
        } else {
            tvSysTip.setText("");
        }
        if (!TextUtils.isEmpty(item.content)) {
            tvSysTitle.setText(item.content);
        } else {
            tvSysTitle.setText("");
        }
        // A msgType of 1 shows the system icon; any other value shows the personal icon.
        if (item.msgType == 1) {
            ivHead.setImageResource(R.mipmap.message_system);
        } else {
            ivHead.setImageResource(R.mipmap.message_personal);
        }
        // Any value other than 1 hides the marker.
        if (item.isNewMsg == 1) {  //1新消息
            ivNew.setVisibility(View.VISIBLE);
        } else {
            ivNew.setVisibility(View.GONE);
        }
        //添加点击事件
        view.setOnClickListener(new ItemClick(item));
    }

    class ItemClick implements View.OnClickListener {
        private MessageModel item;

        public ItemClick(MessageModel item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The cast requires the cell to be built with an Activity context; any other context
            // throws a ClassCastException on tap.
            MNavigation.GoToMessageDetail((Activity) context, item.title, item.msgType);
        }
    }
}
