// Stand-in for AliHeader (com.liaoinstan.springview.container), SpringView's refresh header.
// Built in code from what the callers need: a spinner and a text line ("下拉刷新" / "释放刷新" /
// "正在刷新") that SpringView switches as the pull goes on.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

/** Refresh header for SpringView; the spinner shows while refreshing. AliFooter is the same view with its own texts. */
public class AliHeader extends LinearLayout {

    private final ProgressBar spinner;
    private final TextView text;
    /** The texts for STATE_IDLE, STATE_ARMED and STATE_BUSY. */
    private final String[] texts;

    public AliHeader(Context context) {
        this(context, true);
    }

    /** @param showText whether the state text is shown beside the spinner */
    public AliHeader(Context context, boolean showText) {
        this(context, showText, "下拉刷新", "释放刷新", "正在刷新");
    }

    AliHeader(Context context, boolean showText, String... texts) {
        super(context);
        this.texts = texts;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float dp = context.getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(60 * dp));
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(spinner, new LayoutParams(Math.round(20 * dp), Math.round(20 * dp)));
        text = new TextView(context);
        text.setTextSize(14);
        text.setTextColor(0xff999999);
        text.setPadding(Math.round(8 * dp), 0, 0, 0);
        text.setVisibility(showText ? VISIBLE : GONE);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(SpringView.STATE_IDLE);
    }

    /** Called by SpringView with STATE_IDLE, STATE_ARMED (release to refresh) or STATE_BUSY. */
    public void setState(int state) {
        spinner.setVisibility(state == SpringView.STATE_BUSY ? View.VISIBLE : View.INVISIBLE);
        text.setText(texts[state]);
    }
}
