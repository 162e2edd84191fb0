package com.wt.weiutils.utils;

import android.content.Context;
import android.view.Gravity;

/** A short toast in the middle of the screen; no context (a detached fragment) shows nothing. */
public class ToastUtils {

    public static void showInfoToast(Context context, String msg) {
        CustomToast.showToast(context, Gravity.CENTER, 0, msg);
    }
}
