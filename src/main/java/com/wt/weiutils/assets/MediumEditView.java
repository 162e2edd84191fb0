/*
 * EditText whose typeface is replaced by the cached medium asset font once its theme style has
 * been applied.
 */
package com.wt.weiutils.assets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText in the medium font (assets/fonts/medium.TTF). */
public class MediumEditView extends AppCompatEditText {

    public MediumEditView(Context context) {
        this(context, null);
    }

    public MediumEditView(Context context, AttributeSet attrs) {
        // editTextStyle supplies the theme's editable-field styling to views that do not set a
        // style of their own.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public MediumEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Fonts.get(context, Fonts.MEDIUM));
    }
}
