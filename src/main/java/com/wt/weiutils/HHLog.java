package com.wt.weiutils;

import android.util.Log;

/** Log.e for the app's debug output; long bodies (whole JSON replies) go out in pieces. */
public class HHLog {
    private static final int CHUNK = 4000; // logcat cuts a line at about 4 KB

    public static void e(String tag, String msg) {
        String s = String.valueOf(msg);
        for (int i = 0; i < s.length(); i += CHUNK) {
            Log.e(tag, s.substring(i, Math.min(s.length(), i + CHUNK)));
        }
        if (s.isEmpty()) {
            Log.e(tag, s);
        }
    }
}
