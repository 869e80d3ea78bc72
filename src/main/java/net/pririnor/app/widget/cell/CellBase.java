/*
 * Base class for list cells. It inflates a layout, tags the root view with the cell so code
 * holding only the View can get the cell back, and listens to the view's layout changes. It can
 * also create a ViewHolder for the cell. Subclasses look up child views with $ in field
 * initializers and override bind, calling super.bind so the optional onBind hook runs.
 */
package net.pririnor.app.widget.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pririnor.app.controller.adapter.ViewHolder;
import net.pririnor.app.widget.ext.Act2;

public abstract class CellBase<D> implements View.OnLayoutChangeListener {
    public final Context context;

    public final View view;

    public final ViewHolder<D> holder;

    public CellBase<D> cellbef;

    public CellBase<D> cellAft;

    public Object tagO;

    public int cellTag;

    public int tagI;

    public String tagS;

    public CellBase(Context context, int layoutRes) {
        this(context, layoutRes, false);
    }

    public CellBase(Context context, int layoutRes, boolean OpenHolder) {
        this(context, layoutRes, OpenHolder, null);
    }

    public CellBase(Context context, int layoutRes, boolean OpenHolder, ViewGroup root) {
        // attachToRoot is false, so root only supplies layout params and the caller must add the
        // view to a parent itself.
        this.view = LayoutInflater.from(context).inflate(layoutRes, root, false);
        this.view.setTag(this);
        this.view.addOnLayoutChangeListener(this);
        this.context = context;
        // holder stays null for cells built with OpenHolder false, including every cell made
        // through the two-argument constructor.
        if (OpenHolder) {
            this.holder = new ViewHolder<>(this.view, this);
        } else {
            this.holder = null;
        }
    }

    /**
     * findViewById 的封装
     *
     * @param id 资源ID
     * @param <T> 泛型
     * @return 泛型对象
     */
    public <T> T $(int id) {
        // The cast is unchecked. Asking for the wrong view type fails with a ClassCastException
        // where the result is assigned, not here.
        return (T) view.findViewById(id);
    }

    /**
     * An optional hook run on every bind with the item and its position; null skips it.
     */
    public Act2<D, Integer> onBind;

    public void bind(D d, int i) {
        if (null != onBind) onBind.run(d, i);
    }

    /**
     * Empty here; subclasses can override it to react to layout changes of view.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
