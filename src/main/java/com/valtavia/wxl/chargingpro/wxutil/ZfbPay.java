package com.valtavia.wxl.chargingpro.wxutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment. The Alipay SDK is not part of this build, so no payment can be made: pay()
 * answers, on a background thread as the SDK does, with resultStatus "4000" (payment failed).
 * This is the plain payment stand-in behaviour.
 */
public class ZfbPay {

    /** Sends Message(what, obj = result map) to handler. */
    public static void pay(Activity activity, String orderInfo, Handler handler, int what) {
        new Thread(() -> {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "支付失败");
            Message msg = Message.obtain(handler, what, result);
            handler.sendMessage(msg);
        }).start();
    }
}
