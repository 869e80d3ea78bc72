/*
 * Adapts a List to a ListView and hands each row's rendering to a CellBase made by the creator
 * function. bind attaches data without notifying the view. setList and addList replace or extend
 * the data and then refresh the list.
 */
package net.pririnor.app.controller.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.pririnor.app.widget.cell.CellBase;
import net.pririnor.app.widget.ext.Fun0;

public class ListViewAdapter<T> extends BaseAdapter {
    Fun0<CellBase<T>> _itemCreator;
    List<T> _data;

    public ListViewAdapter(Fun0<CellBase<T>> itemCreator) {
        _itemCreator = itemCreator;
    }

    public BaseAdapter bind(List<T> data) {
        _data = data;
        return this;
    }


    public void addList(List<T> datas) {
        // Appends into the bound list itself, so bind or setList must have supplied a non-null
        // list first.
        _data.addAll(datas);
        notifyDataSetChanged();
    }


    public void setList(List<T> datas) {
        _data = datas;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return _data;
    }


    @Override
    public int getCount() {
        return _data != null ? _data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return doGetView(position, convertView, parent);
    }

    private View doGetView(int position, View convertView, ViewGroup parent) {
        T data = _data.get(position);

        View ret;
        // A new row makes a new cell and returns its view. A recycled row gets its cell back from
        // the view's tag, so the cell's view must carry the cell as its tag for the cast to work.
        if (convertView == null) {
            CellBase<T> cell = _itemCreator.run();
            cell.bind(data, position);
            ret = cell.view;
        } else {
            CellBase<T> cell = (CellBase<T>) convertView.getTag();
            cell.bind(data, position);
            ret = convertView;
        }

        return ret;
    }
}
