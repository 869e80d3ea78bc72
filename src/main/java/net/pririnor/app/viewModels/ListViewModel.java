package net.pririnor.app.viewModels;

import java.util.Collection;

import net.pririnor.app.utils.ListEx;

/**
 * Subclasses' bind appends to list; call clear() before binding a replacement page. total() is the
 * number of items held, not a server-side count.
 */
public class ListViewModel<T> extends ViewModelBase {

    public void clear() {
        list.clear();
    }

    public T get(int index) {
        return list.get(index);
    }

    public void add(T item) {
        list.add(item);
    }

    public void addAll(Collection<T> items) {
        list.addAll(items);
    }

    public int total() {
        return list.size();
    }

    public long minID = 0;
    public ListEx<T> list = new ListEx<>();
    public Boolean isXXX = false;
}
