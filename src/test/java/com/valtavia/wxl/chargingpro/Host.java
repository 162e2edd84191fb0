package com.valtavia.wxl.chargingpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatHelper;
import com.valtavia.wxl.childpro.base.Share;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/** What the host does for the tests: the stand-in servers, the main looper, the screens' text. */
public final class Host {
    private Host() {}

    /**
     * Starts the stand-in servers (once) before any class reads the settings, and sets their state
     * back to the seed, so that each test class starts from the same data.
     */
    public static void servers() {
        StubServer.start().reset();
    }

    /**
     * Signs in through the stand-in backend's password sign-in and stores the session as
     * PwdLoginActivity does, for tests that start signed in.
     */
    public static void signIn(String mobile) throws Exception {
        JSONObject data = post("Account/account_login", new JSONObject().put("account", mobile).put("password", "123456")).getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        Share.Companion.saveToken(app, data.getString("token"));
        Share.Companion.saveAccount(app, mobile);
        Share.Companion.saveUid(app, data.getInt("uid"));
        Share.Companion.saveUserType(app, data.optInt("user_type"));
    }

    /** What the stand-in backend answers this request (the test's own calls, outside the app). */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chargingpro.api") + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The same with the stored session's token and uid, as the app sends them. */
    public static JSONObject signedPost(String path, JSONObject body) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return post(path, body.put("token", Share.Companion.getToken(app)).put("uid", Share.Companion.getUid(app)));
    }

    /** WeChat is installed, signed with its certificate (the SDK checks it). */
    public static void weChatInstalled() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** WeChat sends the user's approval to the app's WXEntryActivity through its SDK. */
    public static void weChatApproves(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://oauth";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Robolectric.buildActivity(com.valtavia.wxl.chargingpro.wxapi.WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Points WechatHelper's request to WeChat held in this URL field at the URL; returns the one it had. */
    public static String weChatEndpoint(String field, String url) throws Exception {
        Field f = WechatHelper.class.getDeclaredField(field);
        f.setAccessible(true);
        String had = (String) f.get(WechatHelper.getInstance());
        f.set(WechatHelper.getInstance(), url);
        return had;
    }

    /** A loopback URL where nothing listens: a request there fails as it does without a network. */
    public static String noServer() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + free.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies come on OkHttp threads). */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Starts the screen the activity asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(to.getName())) {
            throw new AssertionError("expected " + to.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** The view with this id in the newest shown dialog that holds one, or null. */
    public static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** The text of every shown TextView below the view, in layout order, separated by " | ". */
    public static String texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
