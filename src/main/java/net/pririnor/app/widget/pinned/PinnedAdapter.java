package net.pririnor.app.widget.pinned;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter whose section header rows can be pinned to the top of the list by
 * PinnedItemDecoration.
 */
public abstract class PinnedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * True when the row at position is a section header.
     */
    public abstract boolean isPinnedPosition(int position);
}
