package com.valtavia.wxl.chargingpro.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wt.weiutils.utils.CustomToast;

/**
 * Parent of every dialog of the app. The content is built inside show(): onCreate sets the layout
 * of initLayoutId(), then calls initWindow(), initView() and initData(), so callers may fill the
 * views right after show().
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract int initLayoutId();

    public abstract void initWindow();

    public abstract void initView();

    public abstract void initData();

    public abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layouts draw their own rounded background.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    /** Routes the click of the view with this id to onViewClick. An id the layout lacks is skipped. */
    public void setOnClickListener(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this::onViewClick);
        }
    }

    public void showToast(String msg) {
        CustomToast.showToast(getContext(), Gravity.CENTER, 0, msg);
    }

    /**
     * A value of 0 or less is a LayoutParams constant (-1 MATCH_PARENT, -2 WRAP_CONTENT); a value
     * above 0 and up to 1 is that fraction of the screen; a larger value is pixels.
     */
    public void windowDeploy(float w, float h, int gravity) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = size(w, metrics.widthPixels);
        lp.height = size(h, metrics.heightPixels);
        window.setAttributes(lp);
        window.setGravity(gravity);
    }

    private static int size(float value, int screen) {
        if (value <= 0 || value > 1) {
            return (int) value;
        }
        return (int) (screen * value);
    }
}
