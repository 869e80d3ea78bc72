/*
 * A cell on the item_task_pic0 layout with a ViewHolder. Its bind only runs the base onBind hook,
 * so any content is set through that hook.
 */
package net.pririnor.app.widget.cell;

import android.content.Context;
import android.view.View;

import net.pririnor.app.R;

public class ImageCell extends CellBase<String> {

    public ImageCell(Context context) {
        super(context, R.layout.item_task_pic0,true);

    }

    public void bind(String item, int position){
        super.bind(item, position);
    }

    class ItemClick implements View.OnClickListener{
        private String item;
        public ItemClick(String item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

        }
    }

}
