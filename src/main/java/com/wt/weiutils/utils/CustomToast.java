package com.wt.weiutils.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wt.weiutils.R;

/**
 * A toast drawn with layout/toast. The third argument is the y-offset from the gravity.
 * showToast is short, showToast1 long. Empty messages (a server msg of "") show nothing.
 */
public class CustomToast {

    public static void showToast(Context context, int gravity, int yOffset, String msg) {
        show(context, gravity, yOffset, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast1(Context context, int gravity, int yOffset, String msg) {
        show(context, gravity, yOffset, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, int gravity, int yOffset, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Context app = context.getApplicationContext();
        View view = LayoutInflater.from(app).inflate(R.layout.toast, null);
        ((TextView) view.findViewById(R.id.message)).setText(msg);
        Toast toast = Toast.makeText(app, msg, duration);
        toast.setView(view);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
