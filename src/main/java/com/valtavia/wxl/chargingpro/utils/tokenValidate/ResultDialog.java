package com.valtavia.wxl.chargingpro.utils.tokenValidate;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog for the one-tap sign-in SDK's raw result. The sign-in screens create it but never show
 * it, so it has no content of its own.
 */
public class ResultDialog extends Dialog {

    public ResultDialog(Context context) {
        super(context);
    }
}
