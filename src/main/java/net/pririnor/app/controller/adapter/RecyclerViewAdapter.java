/*
 * Generic adapter that delegates row creation and binding to CellBase objects built by a supplied
 * factory. onCreateViewHolder calls the factory with the parent, takes the cell's holder and
 * copies the adapter's click listeners into it. onBindViewHolder hands each cell its data item and
 * position, in reverse order when isInverted is set.
 */
package net.pririnor.app.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import net.pririnor.app.widget.cell.CellBase;
import net.pririnor.app.widget.ext.Fun1;

public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Fun1<CellBase<T>, ViewGroup> _itemCreator;
    protected List<T> _data;
    /**
     * When true, the rows show the list from last to first. Setting it does not refresh the rows
     * on its own.
     */
    public boolean isInverted = false;

    public ViewHolder.ItemClickListener onItemClickListener;
    public ViewHolder.ItemClickListener onItemLongClickListener;

    public RecyclerViewAdapter(Fun1<CellBase<T>, ViewGroup> itemCreator) {
        _itemCreator = itemCreator;
    }

    /**
     * Only stores the reference and returns this for chaining; it does not notify, so call it
     * before the adapter is attached or refresh afterwards.
     */
    public RecyclerViewAdapter<T> bind(List<T> data) {
        _data = data;
        return this;
    }

    public void clear() {
        _data.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the currently bound list object, so the list passed to bind grows too.
     */
    public void addList(List<T> data) {
        _data.addAll(data);
        this.notifyDataSetChanged();
    }

    public void setList(List<T> data) {
        this._data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = _itemCreator.run(parent).holder;
        // The listeners are copied when a holder is created, so changing them later does not reach
        // holders that already exist.
        holder.onClickListener = this.onItemClickListener;
        holder.onLongClickListener = this.onItemLongClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int p) {
        // Position p reads item size - 1 - p: with 5 items, row 0 shows index 4. The cell still
        // receives the row position p, not the data index.
        if (isInverted)
            holder.cell.bind(_data.get(_data.size() - 1 - p), p);
        else
            holder.cell.bind(_data.get(p), p);
    }

    @Override
    public int getItemCount() {
        // With no list bound, the adapter reports zero rows.
        return _data != null ? _data.size() : 0;
    }
}
