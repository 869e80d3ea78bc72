// Stand-in for AliFooter (com.liaoinstan.springview.container), SpringView's load-more footer.
// Built in code from what the callers need: a spinner and a text line ("上拉加载更多" /
// "释放加载更多" / "正在加载") that SpringView switches as the pull goes on.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

/** Load-more footer for SpringView; the spinner shows while loading. */
public class AliFooter extends LinearLayout {

    private final ProgressBar spinner;
    private final TextView text;

    public AliFooter(Context context) {
        super(context);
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
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(SpringView.STATE_IDLE);
    }

    /** Called by SpringView with STATE_IDLE, STATE_ARMED (release to load) or STATE_BUSY. */
    public void setState(int state) {
        spinner.setVisibility(state == SpringView.STATE_BUSY ? View.VISIBLE : View.INVISIBLE);
        text.setText(state == SpringView.STATE_BUSY ? "正在加载"
                : state == SpringView.STATE_ARMED ? "释放加载更多" : "上拉加载更多");
    }
}
