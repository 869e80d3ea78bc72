package net.pririnor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset on every scroll change, so a screen can
 * restyle its title bar as the content moves under it.
 */
public class MyTrickScroll extends ScrollView {

    /**
     * Receives the new vertical scroll offset in pixels (0 at the top).
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener mListener;

    public MyTrickScroll(Context context) {
        super(context);
    }

    public MyTrickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(t);
        }
    }
}
