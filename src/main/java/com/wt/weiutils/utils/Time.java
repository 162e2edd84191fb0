package com.wt.weiutils.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The SMS resend countdown: posts Message(what, arg1 = seconds left, obj = "") to the handler now
 * and then once a second, from the given seconds down to 0 inclusive (0 re-enables the button).
 * obj is "" because the screens' handlers cast it to String.
 */
public class Time {
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Handler handler;
    private final int what;
    private int left;

    public Time(int seconds, int what, Handler handler) {
        this.left = seconds;
        this.what = what;
        this.handler = handler;
    }

    public void start() {
        timer.post(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(what, left, 0, ""));
            }
            if (left > 0) {
                left--;
                timer.postDelayed(this, 1000);
            }
        }
    };
}
