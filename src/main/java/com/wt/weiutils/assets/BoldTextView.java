/*
 * TextView whose typeface is replaced after normal construction by the shared bold asset font,
 * taken from the Fonts cache.
 */
package com.wt.weiutils.assets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView in the bold font (assets/fonts/bold.TTF). */
public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context) {
        this(context, null);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        // textViewStyle gives views built in code the theme's default TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Fonts.get(context, Fonts.BOLD));
    }
}
