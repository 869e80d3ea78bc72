package net.pririnor.app.widget.pinned;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the header of the section at the top of a vertical list drawn over the list's top edge.
 * When the next section's header scrolls up to it, the pinned copy is pushed up with it. Works
 * with a PinnedAdapter; with any other adapter it draws nothing.
 */
public class PinnedItemDecoration extends RecyclerView.ItemDecoration {

    private RecyclerView.ViewHolder mHolder;
    private int mHolderType = -1;

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof PinnedAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedAdapter pinnedAdapter = (PinnedAdapter) adapter;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount()) {
            return;
        }
        // The header of the first visible row's section: the nearest pinned row at or above it.
        int headerPosition = first;
        while (headerPosition >= 0 && !pinnedAdapter.isPinnedPosition(headerPosition)) {
            headerPosition--;
        }
        if (headerPosition < 0) {
            return;
        }

        // A private holder of the header's type, bound again on each draw so it shows this
        // section's data.
        int type = adapter.getItemViewType(headerPosition);
        if (mHolder == null || mHolderType != type) {
            mHolder = adapter.createViewHolder(parent, type);
            mHolderType = type;
        }
        adapter.bindViewHolder(mHolder, headerPosition);
        View header = mHolder.itemView;

        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop();
        int width = parent.getWidth() - left - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        int height = header.getMeasuredHeight();

        // The next section's header, once it reaches the pinned one, pushes it up.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position > headerPosition
                    && position < adapter.getItemCount() && pinnedAdapter.isPinnedPosition(position)) {
                int childTop = child.getTop();
                if (childTop < top + height) {
                    offset = childTop - (top + height);
                }
                break;
            }
        }

        int save = c.save();
        c.clipRect(left, top, left + width, top + height);
        c.translate(left, top + offset);
        header.draw(c);
        c.restoreToCount(save);
    }
}
