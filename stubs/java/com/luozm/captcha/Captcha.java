// Stand-in for the slider captcha (com.luozm.captcha:captcha, not served by the registry): slide to the mark and release.
package com.luozm.captcha;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * A message line over a slider whose lighter part ends at the target. Releasing the thumb within
 * TOLERANCE of the target calls onAccess with the milliseconds the slide took; elsewhere it counts
 * a failure (onFailed), and the MAX_FAILED-th failure calls onMaxFailed and locks the slider.
 * The string each callback returns is shown as the message.
 */
public class Captcha extends LinearLayout {

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    private static final int MAX_FAILED = 3;
    private static final int TOLERANCE = 3;

    private final Random random = new Random();
    private final TextView message;
    private final SeekBar slider;
    private CaptchaListener listener;
    private int failCount;
    private long startTime;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        message = new TextView(context);
        message.setText("向右拖动滑块到标记处");
        addView(message);
        slider = new SeekBar(context);
        slider.setMax(100);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        newTarget();
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                check();
            }
        });
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    private void check() {
        if (listener == null) {
            return;
        }
        if (Math.abs(slider.getProgress() - slider.getSecondaryProgress()) <= TOLERANCE) {
            message.setText(listener.onAccess(SystemClock.uptimeMillis() - startTime));
            return;
        }
        failCount++;
        slider.setProgress(0);
        if (failCount >= MAX_FAILED) {
            slider.setEnabled(false);
            message.setText(listener.onMaxFailed());
        } else {
            newTarget();
            message.setText(listener.onFailed(failCount));
        }
    }

    /** Puts the target somewhere in the right three quarters of the slider. */
    private void newTarget() {
        slider.setSecondaryProgress(25 + random.nextInt(71));
    }
}
