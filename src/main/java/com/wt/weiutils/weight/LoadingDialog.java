package com.wt.weiutils.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wt.weiutils.R;

/** The spinner shown while a request runs; an empty message shows the spinner alone. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String msg) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        TextView text = findViewById(R.id.tv_msg);
        text.setText(msg);
        text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    /** Screens call show() from replies that may arrive after they closed: then nothing is shown. */
    @Override
    public void show() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed())) {
            return;
        }
        super.show();
    }
}
