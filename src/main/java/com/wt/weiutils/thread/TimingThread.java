package com.wt.weiutils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onLoading() every threadDelayMillis ms on the main thread until stopThread().
 * startThread() (re)starts the ticks and never runs two tickers; both may be called from inside
 * onLoading().
 */
public class TimingThread {

    public interface ITimingThreadListener {
        void onLoading();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long threadDelayMillis = 1000;
    private ITimingThreadListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // the next tick is queued first, so that stopThread()/startThread() inside onLoading
            // cancel or replace it
            handler.postDelayed(this, threadDelayMillis);
            if (listener != null) {
                listener.onLoading();
            }
        }
    };

    public long getThreadDelayMillis() {
        return threadDelayMillis;
    }

    public void setThreadDelayMillis(long threadDelayMillis) {
        this.threadDelayMillis = threadDelayMillis;
    }

    public void setLoadListener(ITimingThreadListener listener) {
        this.listener = listener;
    }

    public void startThread() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, threadDelayMillis);
    }

    public void stopThread() {
        handler.removeCallbacks(tick);
    }
}
