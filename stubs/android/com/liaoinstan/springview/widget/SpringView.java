// Stand-in for SpringView (com.liaoinstan.springview), the pull-to-refresh layout. Written from
// the app's callers: a ViewGroup that wraps one scrolling child (declared in the layout XML),
// shows a header above it and an optional footer below it, and calls OnFreshListener.onRefresh
// when the header is pulled down past its height and released (onLoadmore for the footer).
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;

/**
 * Pull-to-refresh container for one child. Pulling starts only when the child (or the view under
 * the finger inside it) cannot scroll further in that direction, so normal scrolling is untouched.
 * The header stays open while refreshing until {@link #onFinishFreshAndLoad()}.
 */
public class SpringView extends ViewGroup {

    /** How header and content move; only FOLLOW (the header follows the content) is supported. */
    public enum Type { FOLLOW }

    /** Called on the UI thread when a pull is released past the header or footer. */
    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /** Indicator states passed to the header and footer. */
    public static final int STATE_IDLE = 0, STATE_ARMED = 1, STATE_BUSY = 2;

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_MS = 250;

    private Type type = Type.FOLLOW;
    private View content;
    private AliHeader header;
    private AliFooter footer;
    private OnFreshListener listener;

    private final int touchSlop;
    /** Current displacement of the content: > 0 pulled down (header shown), < 0 pulled up. */
    private int offset;
    private float dragOffset;
    /** 0 idle, 1 pulling down, -1 pulling up. */
    private int dragDir;
    /** STATE_IDLE, or STATE_BUSY while a refresh or load-more runs. */
    private int state = STATE_IDLE;
    private float downX, downY, lastY;
    private ValueAnimator animator;
    private int animTarget;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setHeader(AliHeader newHeader) {
        if (header != null) removeView(header);
        header = newHeader;
        if (header != null) {
            header.setState(STATE_IDLE);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooter(AliFooter newFooter) {
        if (footer != null) removeView(footer);
        footer = newFooter;
        if (footer != null) {
            footer.setState(STATE_IDLE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load-more and closes the header/footer. Safe to call at any time, any number of times. */
    public void onFinishFreshAndLoad() {
        state = STATE_IDLE;
        if (dragDir != 0) return; // the finger still holds it; release decides
        if (header != null) header.setState(STATE_IDLE);
        if (footer != null) footer.setState(STATE_IDLE);
        animateTo(0);
    }

    /** The wrapped child: the first child that is neither header nor footer. */
    private View content() {
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v != header && v != footer) {
                    content = v;
                    break;
                }
            }
        }
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View c = content();
        int w = 0, h = 0;
        if (c != null && c.getVisibility() != GONE) {
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            w = c.getMeasuredWidth();
            h = c.getMeasuredHeight();
        }
        w = Math.max(w + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        h = Math.max(h + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        int innerW = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int anyH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) header.measure(innerW, anyH);
        if (footer != null) footer.measure(innerW, anyH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = top;
        View c = content();
        if (c != null && c.getVisibility() != GONE) {
            bottom = top + c.getMeasuredHeight();
            c.layout(left, top, left + c.getMeasuredWidth(), bottom);
        }
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }

    /** Moves content, header and footer together (FOLLOW) to the given offset. */
    private void moveTo(int newOffset) {
        int delta = newOffset - offset;
        if (delta == 0) return;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateTo(int target) {
        if (animator != null && animator.isStarted()) {
            if (animTarget == target) return;
            animator.cancel();
        }
        if (offset == target) return;
        animTarget = target;
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_MS);
        // The last frame (and end()) delivers the target value itself.
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null && animator.isStarted()) animator.end();
        super.onDetachedFromWindow();
    }

    // ---- touch handling ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0) checkStartDrag(ev);
                break;
        }
        return dragDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch: keep the gesture so a pull can start.
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (dragDir == 0) {
                    checkStartDrag(ev);
                    return true;
                }
                float y = ev.getY();
                dragOffset += (y - lastY) * DRAG_RATE;
                lastY = y;
                dragOffset = dragDir > 0 ? Math.max(0, dragOffset) : Math.min(0, dragOffset);
                moveTo(Math.round(dragOffset));
                if (dragDir > 0) {
                    header.setState(offset >= header.getMeasuredHeight() ? STATE_ARMED : STATE_IDLE);
                } else {
                    footer.setState(-offset >= footer.getMeasuredHeight() ? STATE_ARMED : STATE_IDLE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                release(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                release(false);
                return true;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = lastY = ev.getY();
        dragDir = 0;
    }

    /** Starts a pull once the finger moved vertically past the touch slop where the child cannot scroll. */
    private void checkStartDrag(MotionEvent ev) {
        if (state != STATE_IDLE) return;
        float y = ev.getY();
        float dy = y - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) return;
        View c = content();
        if (dy > 0 && header != null && (c == null || !canScroll(c, -1, downX, downY))) {
            dragDir = 1;
        } else if (dy < 0 && footer != null && (c == null || !canScroll(c, 1, downX, downY))) {
            dragDir = -1;
        } else {
            return;
        }
        lastY = y;
        // Continue from where an unfinished close animation left the content.
        stopAnimation();
        if (dragDir > 0 ? offset < 0 : offset > 0) moveTo(0);
        dragOffset = offset;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * True if v, or a descendant under (x, y) (in v's parent coordinates), can scroll vertically
     * in the given direction (-1 up, 1 down).
     */
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            float lx = x - v.getLeft() - v.getTranslationX() + v.getScrollX();
            float ly = y - v.getTop() - v.getTranslationY() + v.getScrollY();
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View child = g.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && lx >= child.getLeft() && lx < child.getRight()
                        && ly >= child.getTop() && ly < child.getBottom()
                        && canScroll(child, direction, lx, ly)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ends a pull: past the header/footer height (and trigger) starts refresh/load-more, else closes. */
    private void release(boolean trigger) {
        int dir = dragDir;
        dragDir = 0;
        if (dir == 0) return;
        if (dir > 0 && trigger && offset >= header.getMeasuredHeight()) {
            state = STATE_BUSY;
            header.setState(STATE_BUSY);
            animateTo(header.getMeasuredHeight());
            if (listener != null) listener.onRefresh();
        } else if (dir < 0 && trigger && -offset >= footer.getMeasuredHeight()) {
            state = STATE_BUSY;
            footer.setState(STATE_BUSY);
            animateTo(-footer.getMeasuredHeight());
            if (listener != null) listener.onLoadmore();
        } else {
            if (header != null) header.setState(STATE_IDLE);
            if (footer != null) footer.setState(STATE_IDLE);
            animateTo(0);
        }
    }
}
