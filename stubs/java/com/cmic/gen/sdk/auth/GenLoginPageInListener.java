// Stand-in for the China Mobile one-tap sign-in SDK's auth-page listener (a sign-in service; no Maven coordinates exist).
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenLoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject result);
}
