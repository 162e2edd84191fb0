package com.wt.weiutils.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimingThreadTest {
    private int ticks;

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void restartsFromInsideOnLoadingAndStops() {
        TimingThread timer = new TimingThread();
        timer.setThreadDelayMillis(1000);
        // like MainActivity's heartbeat: every second tick stops and starts the timer again
        timer.setLoadListener(() -> {
            ticks++;
            if (ticks % 2 == 0) {
                timer.stopThread();
                timer.startThread();
            }
        });
        timer.startThread();
        timer.startThread(); // a second start must not add a second ticker

        advance(999);
        assertEquals(0, ticks);
        advance(1);
        assertEquals(1, ticks);
        advance(4000);
        assertEquals(5, ticks); // still one tick a second after the restarts

        timer.stopThread();
        advance(5000);
        assertEquals(5, ticks);

        timer.startThread(); // works again after a stop
        advance(1000);
        assertEquals(6, ticks);
        timer.stopThread();
    }
}
