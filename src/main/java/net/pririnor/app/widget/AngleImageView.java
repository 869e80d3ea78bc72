/*
 * Draws the image inside a rounded rectangle by clipping the canvas around the ImageView drawing
 * on every onDraw. The radius is fixed in px when the view is built.
 */
package net.pririnor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners (5dp radius). Background
 * and padding are not clipped; the rounded rectangle is the padded content area.
 */
public class AngleImageView extends ImageView {

    /**
     * Converted once in init, e.g. density 3 gives a 15px radius.
     */
    private static final float RADIUS_DP = 5f;

    /**
     * Reused on every draw rather than allocated in onDraw.
     */
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public AngleImageView(Context context) {
        super(context);
        init(context);
    }

    public AngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed each draw so size and padding changes apply. For example, a 100x100 view with
        // 10px padding gives the rect (10,10,90,90).
        mRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // When padding leaves no content area, the image is drawn without a clip.
        if (mRect.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Saving, then restoring to this count, keeps the clip from carrying into later drawing on
        // the same canvas.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
