// Stand-in for the China Mobile one-tap sign-in SDK's entry class (a sign-in service; no Maven coordinates exist): every request succeeds.
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GenAuthnHelper {

    private static GenAuthnHelper instance;
    private GenAuthThemeConfig themeConfig;

    private GenAuthnHelper() {
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GenAuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void setAuthThemeConfig(GenAuthThemeConfig config) {
        themeConfig = config;
    }

    public GenAuthThemeConfig getAuthThemeConfig() {
        return themeConfig;
    }

    /** No auth page is shown here, so the listener is never called. */
    public void setPageInListener(GenLoginPageInListener listener) {
    }

    public void quitAuthActivity() {
    }

    public void setOverTime(long millis) {
    }

    /** Sign-in through the auth page: answers success with a fresh token. */
    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answer(listener, requestCode, true);
    }

    /** Sign-in without the auth page: answers success with a fresh token. */
    public void mobileAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answer(listener, requestCode, true);
    }

    /** Number prefetch: answers success. */
    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answer(listener, requestCode, false);
    }

    private void answer(GenTokenListener listener, int requestCode, boolean withToken) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", "103000");
            if (withToken) {
                result.put("token", UUID.randomUUID().toString().replace("-", ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(requestCode, result));
    }
}
