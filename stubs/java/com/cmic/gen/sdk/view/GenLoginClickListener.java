// Stand-in for the China Mobile one-tap sign-in SDK's login-button listener (a sign-in service; no Maven coordinates exist).
package com.cmic.gen.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface GenLoginClickListener {
    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
