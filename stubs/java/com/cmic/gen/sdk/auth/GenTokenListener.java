// Stand-in for the China Mobile one-tap sign-in SDK's token listener (a sign-in service; no Maven coordinates exist).
package com.cmic.gen.sdk.auth;

import org.json.JSONObject;

public interface GenTokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
