package com.valtavia.wxl.chargingpro.utils.tokenValidate;

import android.content.Context;

import com.valtavia.wxl.chargingpro.Apps;

/**
 * Values the one-tap sign-in keeps between attempts, in the app's "user" preferences (the file
 * Share uses).
 */
public class SpUtils {

    public static void putLong(String key, long value) {
        Apps.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();
    }
}
