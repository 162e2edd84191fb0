// Stand-in for TitleBar (com.hjq:titlebar, not served by the registry): left icon, centred title, right icon.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TitleBar extends FrameLayout {

    private final ImageView leftView;
    private final TextView titleView;
    private final ImageView rightView;
    private int leftIcon;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        // Only the platform attributes reach super here. The library's own XML attributes, such as
        // the title or icons, are not read, so they stay empty until setTitle, setLeftIcon or
        // setRightIcon is called.
        super(context, attrs);
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        setMinimumHeight(side);

        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        addView(leftView, new LayoutParams(side, LayoutParams.MATCH_PARENT, Gravity.START));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleParams.leftMargin = side;
        titleParams.rightMargin = side;
        addView(titleView, titleParams);

        rightView = new ImageView(context);
        rightView.setScaleType(ImageView.ScaleType.CENTER);
        addView(rightView, new LayoutParams(side, LayoutParams.MATCH_PARENT, Gravity.END));

        leftView.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(v);
        });
        titleView.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(v);
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(v);
        });
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** The drawable resource id shown on the left, 0 if none. */
    public int getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(int resId) {
        leftIcon = resId;
        leftView.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightView.setImageResource(resId);
    }
}
