package net.pririnor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView for mixed Chinese/English text. A plain TextView breaks lines only between words, so a
 * long English word or URL after Chinese text leaves a ragged gap at the line end. This view breaks
 * at any character that no longer fits, and at '\n'. getText() keeps the original text.
 */
public class AutoWrapTextView extends TextView {

    private final List<String> mLines = new ArrayList<>();

    public AutoWrapTextView(Context context) {
        super(context);
    }

    public AutoWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text; null shows nothing. The lines are recomputed at the next measure.
     */
    public void setText(String text) {
        super.setText(text == null ? "" : text);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // TextView measures the width (including wrap_content); the height follows the lines
        // broken here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0) {
            return;
        }
        breakLines(width);
        int height = mLines.size() * getLineHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom();
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Splits the text into lines that fit width, character by character.
     */
    private void breakLines(int width) {
        mLines.clear();
        String text = getText().toString();
        if (text.isEmpty()) {
            return;
        }
        TextPaint paint = getPaint();
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            int end = paragraph.length();
            if (start == end) {
                mLines.add("");
                continue;
            }
            while (start < end) {
                int count = paint.breakText(paragraph, start, end, true, width, null);
                // At least one character per line, or a view narrower than one glyph loops forever.
                if (count <= 0) {
                    count = 1;
                }
                // Keep a surrogate pair (emoji) on one line.
                if (start + count < end && Character.isHighSurrogate(paragraph.charAt(start + count - 1))) {
                    count = count > 1 ? count - 1 : count + 1;
                }
                mLines.add(paragraph.substring(start, start + count));
                start += count;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn by View.draw; only the text is drawn here.
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        float x = getCompoundPaddingLeft();
        int lineHeight = getLineHeight();
        // Baseline of the first line: the ascent sits inside the first line box.
        float y = getCompoundPaddingTop() - paint.getFontMetrics().ascent;
        for (String line : mLines) {
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
    }
}
