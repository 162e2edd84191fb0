/*
 * Looks up a string resource by id through the context's resources.
 */
package com.wt.weiutils.utils;

import android.content.Context;

public class ValuesUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
