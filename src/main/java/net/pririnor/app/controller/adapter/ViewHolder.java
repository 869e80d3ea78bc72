/*
 * Holder that pairs an item view with the CellBase that binds it, plus the two click-listener
 * slots that RecyclerViewAdapter fills when it creates the holder.
 */
package net.pririnor.app.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.pririnor.app.widget.cell.CellBase;

public class ViewHolder<D> extends RecyclerView.ViewHolder {
    public static int position;

    public interface ItemClickListener {
        /**
         * Receives the clicked view and an int position.
         */
        void onClick(View v, int p);
    }

    public final CellBase<D> cell;

    public ViewHolder(View v, CellBase<D> cell) {
        super(v);
        this.cell = cell;
    }

    /**
     * The unchecked cast lets the caller choose the result type; a wrong type throws
     * ClassCastException where the result is assigned.
     */
    public <T> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    public ItemClickListener onClickListener;
    public ItemClickListener onLongClickListener;
}
