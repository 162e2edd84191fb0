// Stand-in for the China Mobile one-tap sign-in SDK's agreement-box listener (a sign-in service; no Maven coordinates exist).
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenCheckBoxListener {
    void onLoginClick(Context context, JSONObject result);
}
