// Stand-in for AliFooter (com.liaoinstan.springview.container), SpringView's load-more footer.
// Built in code from what the callers need: AliHeader's spinner and text line, with the texts
// "上拉加载更多" / "释放加载更多" / "正在加载" that SpringView switches as the pull goes on.
package com.liaoinstan.springview.container;

import android.content.Context;

/** Load-more footer for SpringView; the spinner shows while loading. */
public class AliFooter extends AliHeader {

    public AliFooter(Context context) {
        super(context, true, "上拉加载更多", "释放加载更多", "正在加载");
    }
}
