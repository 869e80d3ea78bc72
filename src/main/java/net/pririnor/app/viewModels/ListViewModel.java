/*
 * Holds one ListEx of items that subclasses fill during bind and callers read or reset through
 * thin delegating methods. bindDataList lets a subclass fill a list from data.list, using a
 * factory to make each model.
 */
package net.pririnor.app.viewModels;

import java.util.Collection;

import net.pririnor.app.models.ModelBase;
import net.pririnor.app.utils.ListEx;
import net.pririnor.app.widget.ext.Fun0;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /**
     * Appends to list one model per entry of root's data.list, each made by create and bound to
     * its entry.
     */
    protected static <M extends ModelBase> void bindDataList(JSONObject root, ListEx<M> list, Fun0<M> create) {
        // A null root, a missing data object or a missing list all end in a loop that never runs,
        // so nothing is added and nothing throws here.
        JSONObject d = root == null ? null : root.optJSONObject("data");
        JSONArray array = d == null ? null : d.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            // create runs once per entry, so every entry is bound into a fresh model.
            M model = create.run();
            model.bind(array.optJSONObject(i));
            list.add(model);
        }
    }

    public long minID = 0;
    public ListEx<T> list = new ListEx<>();
    public Boolean isXXX = false;
}
