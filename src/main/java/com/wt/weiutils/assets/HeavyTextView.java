/*
 * TextView that uses the same bold asset font as BoldTextView. The font comes from the Fonts
 * cache, so both classes share one Typeface instance.
 */
package com.wt.weiutils.assets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in the heaviest font the app ships (assets/fonts/bold.TTF). */
public class HeavyTextView extends AppCompatTextView {

    public HeavyTextView(Context context) {
        this(context, null);
    }

    public HeavyTextView(Context context, AttributeSet attrs) {
        // textViewStyle keeps the theme's TextView defaults.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HeavyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Fonts.get(context, Fonts.BOLD));
    }
}
