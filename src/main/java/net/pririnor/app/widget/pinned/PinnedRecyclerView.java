package net.pririnor.app.widget.pinned;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView for lists with pinned section headers, drawn by PinnedItemDecoration.
 */
public class PinnedRecyclerView extends RecyclerView {

    public PinnedRecyclerView(Context context) {
        super(context);
    }

    public PinnedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
