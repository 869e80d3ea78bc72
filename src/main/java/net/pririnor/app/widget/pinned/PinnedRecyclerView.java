package net.pririnor.app.widget.pinned;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView for lists with pinned section headers. A touch that starts on a header drawn by
 * PinnedItemDecoration is kept by the list itself (it can still scroll it), so it does not click
 * the row hidden underneath.
 */
public class PinnedRecyclerView extends RecyclerView {

    public PinnedRecyclerView(Context context) {
        super(context);
    }

    public PinnedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercept = super.onInterceptTouchEvent(e);
        if (!intercept && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            for (int i = 0; i < getItemDecorationCount(); i++) {
                ItemDecoration decoration = getItemDecorationAt(i);
                if (decoration instanceof PinnedItemDecoration
                        && ((PinnedItemDecoration) decoration).mPinnedBounds.contains(x, y)) {
                    return true;
                }
            }
        }
        return intercept;
    }
}
