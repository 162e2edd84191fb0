// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: a small progress spinner at the bottom.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ClassicsFooter extends ProgressBar {

    public ClassicsFooter(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /** Sets the spinner's size in dp. */
    public ClassicsFooter setDrawableSize(float dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
        setLayoutParams(new FrameLayout.LayoutParams(px, px, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return this;
    }
}
