/*
 * Draws a filled circle, an outline ring and a clockwise progress arc behind the view's own text.
 * A single Runnable, posted on the view's message queue, lowers mProgress by one on each tick and
 * schedules itself again while the value stays above zero. reStart and stop control that one chain
 * through removeCallbacks, and detaching the view also stops it. Colours are read at draw time, so
 * their setters only store the value and invalidate.
 */
package com.valtavia.wxl.chargingpro.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.valtavia.wxl.chargingpro.R;

/**
 * Round text view with a countdown ring (the splash screen's skip button). reStart() runs the
 * progress from 100 down to 0 over timeMillis, reporting each step on the main thread; 0 is
 * reported once, at the end.
 */
public class CircleTextProgressbar extends AppCompatTextView {

    /**
     * what is the number given to setCountdownProgressListener, passed back unchanged so one
     * listener can tell several bars apart.
     */
    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    /**
     * Stroke width in dp, converted to pixels once in the constructor.
     */
    private static final int LINE_WIDTH_DP = 2;

    /**
     * The Paint and the RectF are reused on every draw so onDraw allocates nothing.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mInCircleColor = Color.TRANSPARENT;
    private int mOutLineColor = Color.BLACK;
    private int mProgressColor = Color.BLUE;
    private final int mLineWidth;

    /**
     * Default countdown of 3000 ms, which gives 100 ticks of 30 ms each.
     */
    private long mTimeMillis = 3000;
    private int mProgress = 100;
    private int mListenerWhat;
    private OnCountdownProgressListener mListener;

    /**
     * Each run is one tick: it lowers progress, redraws, reports, and posts itself again until
     * progress reaches 0.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mProgress--;
            invalidate();
            if (mListener != null) {
                mListener.onProgress(mListenerWhat, mProgress);
            }
            if (mProgress > 0) {
                // The delay is recomputed on every tick, so a setTimeMillis call during a
                // countdown changes the spacing of the remaining ticks. Below 100 ms the integer
                // division gives 0, and the ticks run back to back.
                postDelayed(this, mTimeMillis / 100);
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // in_circle_color is the only styled attribute read here; the other colours keep their
        // defaults until their setters are called.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);
        mInCircleColor = a.getColor(R.styleable.CircleTextProgressbar_in_circle_color, mInCircleColor);
        a.recycle();
        // Truncates toward zero, so at density 1.5 the 2 dp stroke becomes 3 px, and at density
        // 2.75 it becomes 5 px rather than 5.5.
        mLineWidth = (int) (LINE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
    }

    /**
     * Stored without a redraw; the value is first used when reStart or the next tick posts a
     * delay.
     */
    public void setTimeMillis(long timeMillis) {
        mTimeMillis = timeMillis;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        mInCircleColor = color;
        invalidate();
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
        invalidate();
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        mListenerWhat = what;
        mListener = listener;
    }

    /** Starts the countdown again from 100. */
    public void reStart() {
        // Removing any pending tick first ensures two chains never run at once.
        stop();
        mProgress = 100;
        invalidate();
        // The first decrement happens one interval after the start, so 100 is shown for a full
        // step.
        postDelayed(mStep, mTimeMillis / 100);
    }

    public void stop() {
        removeCallbacks(mStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick chain before detaching, so the Runnable does not keep running or
        // reporting for a view that is off screen.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The inset keeps the stroke inside the view. For a 100×80 view with a 4 px line, size is
        // 80 and the radius is 36, so the stroke's outer edge sits at 38 ≤ 40.
        float radius = size / 2f - mLineWidth;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mInCircleColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setColor(mOutLineColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setColor(mProgressColor);
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90°, the top, and sweeps clockwise. With progress at 25 the sweep is
        // 90°, a quarter ring.
        canvas.drawArc(mArcRect, -90, 360f * mProgress / 100, false, mPaint);

        // The text is drawn last so it sits above the circle and the arc.
        super.onDraw(canvas);
    }
}
