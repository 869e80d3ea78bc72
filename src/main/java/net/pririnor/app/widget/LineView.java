package net.pririnor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;

import net.pririnor.app.models.RapModel;

/**
 * Line chart of the last days' income: one point per value, the x labels under the points and
 * yDivisions + 1 horizontal grid lines with their values on the left. Values are drawn as given;
 * the y axis runs from 0 to max rounded up to a multiple of yDivisions.
 */
public class LineView extends View {

    private static final int DEFAULT_HEIGHT_DP = 180;

    private final ArrayList<Double> mValues = new ArrayList<>();
    private final ArrayList<String> mLabels = new ArrayList<>();
    private int mMax;
    private int mDivisions = 4;

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;

    /**
     * Orders income entries by money, smallest first, so the last one holds the largest amount.
     * Double.compare keeps the order consistent (also for NaN) as the sort contract requires.
     */
    public static class ComparatorFuture implements Comparator<RapModel.Income> {
        @Override
        public int compare(RapModel.Income o1, RapModel.Income o2) {
            return Double.compare(o1.money, o2.money);
        }
    }

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;

        mGridPaint.setColor(Color.parseColor("#E5E5E5"));
        mGridPaint.setStrokeWidth(1 * mDensity);

        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));

        mLinePaint.setColor(Color.parseColor("#FF7A45"));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);

        mPointPaint.setColor(Color.parseColor("#FF7A45"));
        mPointPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Replaces the chart data. values and xLabels are parallel (one label per point); they are
     * copied. max is the largest value (0 is allowed), yDivisions the number of steps on the y axis.
     */
    public void setData(ArrayList<Double> values, ArrayList<String> xLabels, int max, int yDivisions) {
        mValues.clear();
        mLabels.clear();
        if (values != null) {
            mValues.addAll(values);
        }
        if (xLabels != null) {
            mLabels.addAll(xLabels);
        }
        mMax = max;
        mDivisions = yDivisions > 0 ? yDivisions : 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * mDensity), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /**
     * Top of the y axis: max (or the largest value, if larger) rounded up to a multiple of the
     * divisions, and at least one unit per division so a chart of zeros still has a scale.
     */
    private int axisTop() {
        double top = mMax;
        for (Double v : mValues) {
            if (v != null && v > top) {
                top = v;
            }
        }
        int step = (int) Math.ceil(top / mDivisions);
        if (step < 1) {
            step = 1;
        }
        return step * mDivisions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = axisTop();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = 6 * mDensity;

        float labelWidth = mTextPaint.measureText(String.valueOf(top));
        float left = getPaddingLeft() + labelWidth + gap;
        float right = getWidth() - getPaddingRight() - gap * 2;
        float chartTop = getPaddingTop() + textHeight / 2 + gap;
        float bottom = getHeight() - getPaddingBottom() - textHeight - gap;
        if (right <= left || bottom <= chartTop) {
            return;
        }

        // Horizontal grid lines with their values, from 0 at the bottom to top.
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= mDivisions; i++) {
            float y = bottom - (bottom - chartTop) * i / mDivisions;
            canvas.drawLine(left, y, right, y, mGridPaint);
            String label = String.valueOf(top / mDivisions * i);
            canvas.drawText(label, left - gap, y - (fm.ascent + fm.descent) / 2, mTextPaint);
        }

        int n = mValues.size();
        if (n == 0) {
            return;
        }
        // Points are spread evenly; a single point sits in the middle.
        float inset = gap * 2;
        float stepX = n > 1 ? (right - left - inset * 2) / (n - 1) : 0;
        float startX = n > 1 ? left + inset : (left + right) / 2;

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPath.reset();
        float radius = 3 * mDensity;
        for (int i = 0; i < n; i++) {
            Double v = mValues.get(i);
            double value = v == null ? 0 : v;
            float x = startX + stepX * i;
            float y = (float) (bottom - (bottom - chartTop) * (value / top));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
            if (i < mLabels.size() && mLabels.get(i) != null) {
                canvas.drawText(mLabels.get(i), x, bottom + gap - fm.ascent, mTextPaint);
            }
        }
        canvas.drawPath(mPath, mLinePaint);
        for (int i = 0; i < n; i++) {
            Double v = mValues.get(i);
            double value = v == null ? 0 : v;
            canvas.drawCircle(startX + stepX * i, (float) (bottom - (bottom - chartTop) * (value / top)), radius, mPointPaint);
        }
    }
}
