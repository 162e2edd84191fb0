// Stand-in for the China Mobile one-tap sign-in SDK's entry class (a sign-in service; no Maven coordinates exist): succeeds over mobile data.
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GenAuthnHelper {

    private static GenAuthnHelper instance;
    private Context context;
    private GenAuthThemeConfig themeConfig;

    private GenAuthnHelper() {
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GenAuthnHelper();
        }
        instance.context = context.getApplicationContext();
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

    /** Sign-in through the auth page: answers with a token, or a failure code without mobile data. */
    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answer(listener, requestCode, true);
    }

    /** Sign-in without the auth page: as loginAuth. */
    public void mobileAuth(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answer(listener, requestCode, true);
    }

    /** Number prefetch: as loginAuth, without the token. */
    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener, int requestCode) {
        answer(listener, requestCode, false);
    }

    private void answer(GenTokenListener listener, int requestCode, boolean withToken) {
        JSONObject result = new JSONObject();
        try {
            NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean mobileData = net != null && net.isConnected() && net.getType() == ConnectivityManager.TYPE_MOBILE;
            result.put("resultCode", mobileData ? "103000" : "200027");
            if (withToken && mobileData) {
                // the carrier knows the SIM's number; the stand-in backend reads it from the token
                result.put("token", simNumber() + "-" + UUID.randomUUID().toString().replace("-", ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(requestCode, result));
    }

    private String simNumber() {
        try {
            String n = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return n == null ? "" : n;
        } catch (SecurityException e) {
            return "";
        }
    }
}
