/*
 * EditText that adds nothing beyond defaulting to the theme's editTextStyle, so its typeface comes
 * from XML or the theme.
 */
package com.wt.weiutils.assets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText in the regular (default) typeface. */
public class RegularEditView extends AppCompatEditText {

    public RegularEditView(Context context) {
        this(context, null);
    }

    public RegularEditView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public RegularEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
