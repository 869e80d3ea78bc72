package net.pririnor.app.widget.tab;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The app's tab strip. It is a plain design-library TabLayout, so callers use the inherited
 * CuTabLayout.Tab, CuTabLayout.OnTabSelectedListener and setupWithViewPager.
 */
public class CuTabLayout extends TabLayout {

    public CuTabLayout(Context context) {
        super(context);
    }

    public CuTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CuTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
