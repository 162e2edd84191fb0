/*
 * Drives each sign-in path under Robolectric: one-tap by the SIM's number, an SMS code behind a
 * slider check, password, and WeChat followed by binding a mobile number. It also covers the
 * privacy page and what an expired session leads to. Device state is set through shadows (granted
 * permissions, the SIM's line number, the active network), the session is read and written through
 * Share, and SMS codes are read from StubServer as if the phone had received them. Most helpers
 * fill fields, tap the check image and the login button, then wait until a token is stored and
 * check the uid.
 */
package com.valtavia.wxl.chargingpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.login.BangMobileActivity;
import com.valtavia.wxl.chargingpro.act.login.CodeBangActivity;
import com.valtavia.wxl.chargingpro.act.login.CodeLoginActivity;
import com.valtavia.wxl.chargingpro.act.login.PhoneOneActivity;
import com.valtavia.wxl.chargingpro.act.login.PwdLoginActivity;
import com.valtavia.wxl.chargingpro.act.login.WebViewActivity;
import com.valtavia.wxl.chargingpro.act.login.WeiLoginActivity;
import com.valtavia.wxl.chargingpro.act.user.CarListActivity;
import com.valtavia.wxl.childpro.base.Share;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Sign-in: one-tap, SMS code, password, WeChat; the agreement pages; an expired session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void servers() {
        // The servers start once before the class, and every sign-in below goes to them.
        Host.servers();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's SIM number, as the carrier knows it. */
    private static void sim(String number) {
        // The one-tap screens read the SIM number set here.
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    private static void noMobileData() {
        // A null active network means no connection of any kind.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // String.valueOf turns an absent toast into "null", so the equals checks never meet a
        // null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Prints the dialog the screen shows and taps its confirm button. */
    private static void confirm() {
        // The test waits for the dialog and prints every text under its root view before tapping
        // textChange.
        Host.until(() -> Host.dialogView(R.id.textChange) != null);
        System.out.println("[dialog] " + Host.texts(Host.dialogView(R.id.textChange).getRootView()));
        Host.dialogView(R.id.textChange).performClick();
    }

    private static void expiredSession() {
        // A stored token and uid make the screens act as signed in, while the server treats the
        // "expired" token as no longer valid.
        Share.Companion.saveToken(app(), "expired");
        Share.Companion.saveUid(app(), 1);
    }

    /** The user denies the phone permission the screen asked for. */
    private static void deny(Activity a) {
        // The test waits until the screen has asked for a permission, then answers with that
        // request's own code, so the screen's handler takes the result as its own.
        Host.until(() -> shadowOf(a).getLastRequestedPermission() != null);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
    }

    private static PwdLoginActivity passwordSignIn(String mobile, String password) {
        // The helper taps the check image before the login button, as every sign-in below does.
        PwdLoginActivity a = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        type(a, R.id.edit_phone, mobile);
        type(a, R.id.edit_password, password);
        a.findViewById(R.id.image_check).performClick();
        a.findViewById(R.id.textLogin).performClick();
        return a;
    }

    private static String token() {
        return Share.Companion.getToken(app());
    }

    private static void signedInAs(int uid) {
        // The token is filled when the sign-in completes, so the test waits for it before reading
        // the uid stored alongside.
        Host.until(() -> !token().isEmpty());
        assertEquals(uid, Share.Companion.getUid(app()));
    }

    /** Sends an SMS code through the slider check and returns it as the phone receives it. */
    private static String smsCode(Activity a, String mobile) {
        type(a, R.id.edit_phone, mobile);
        a.findViewById(R.id.text_send_code).performClick();
        // The slider is the second child of the captcha view.
        SeekBar slider = (SeekBar) ((ViewGroup) Host.dialogView(R.id.captCha)).getChildAt(1);
        // Moving the progress to the secondary progress puts the slider on the spot the check
        // marks. The start and stop tracking callbacks then stand for a drag that ends there.
        slider.setProgress(slider.getSecondaryProgress());
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        TextView send = a.findViewById(R.id.text_send_code);
        // The send button switches to its 60-second countdown text once the code has gone out.
        Host.until(() -> send.getText().toString().equals("60秒后可重发"));
        assertEquals("验证码已发送到您的手机，请注意查收", toast());
        // The code is read from the stub server's record for that mobile, as the phone would
        // receive it.
        return StubServer.start().smsCode(mobile);
    }

    @Test
    public void oneTapSignInFromTheMainScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim("13900139000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.image_scan).performClick();
        PhoneOneActivity one = Host.follow(main, PhoneOneActivity.class);
        // One-tap sign-in by the SIM number ends with uid 2, and that user's type is also 2.
        signedInAs(2);
        assertEquals(2, Share.Companion.getUserType(app()));
        // A successful one-tap sign-in returns to the main screen.
        Host.follow(one, MainActivity.class);
    }

    @Test
    public void oneTapWithoutMobileDataOffersTheSmsCode() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        noMobileData();
        ActivityController<PhoneOneActivity> screen = Robolectric.buildActivity(PhoneOneActivity.class).setup();
        screen.pause().resume(); // back from the auth page or the background: the sign-in is not started again
        PhoneOneActivity one = screen.get();
        // Without a network, the one-tap screen offers the SMS code in a dialog, and confirming it
        // opens the code sign-in screen.
        confirm();
        Host.follow(one, CodeLoginActivity.class);
        // The dialog is gone once the code screen is open.
        assertNull(Host.dialogView(R.id.textChange));
    }

    @Test
    public void smsCodeSignIn() {
        CodeLoginActivity a = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        type(a, R.id.edit_code, smsCode(a, "13800138000"));
        a.findViewById(R.id.image_check).performClick();
        a.findViewById(R.id.textLogin).performClick();
        signedInAs(1);
        Host.follow(a, MainActivity.class);
    }

    @Test
    public void smsCodeScreenChecksNumberAndCode() {
        CodeLoginActivity a = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        // The checks run in order: no number, then a 7-digit number, then a sent code with the
        // code field empty, then a wrong code.
        a.findViewById(R.id.text_send_code).performClick();
        assertEquals("请输入登录手机号", toast());
        type(a, R.id.edit_phone, "1380013");
        a.findViewById(R.id.textLogin).performClick();
        assertEquals("请输入正确的手机号", toast());
        String code = smsCode(a, "13800138000");
        a.findViewById(R.id.textLogin).performClick();
        assertEquals("请输入短信验证码", toast());
        // The wrong code always differs from the real one: if the real code is 000000, 111111 is
        // typed, otherwise 000000.
        type(a, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.image_check).performClick();
        a.findViewById(R.id.textLogin).performClick();
        Host.until(() -> toast().equals("验证码错误"));
        // No token is stored after a refused code.
        assertEquals("", token());
    }

    @Test
    public void passwordSignIn() {
        PwdLoginActivity a = passwordSignIn("13800138000", "123456");
        signedInAs(1);
        Host.follow(a, MainActivity.class);
    }

    @Test
    public void wrongPasswordIsRefused() {
        passwordSignIn("13800138000", "654321");
        Host.until(() -> toast().equals("账号或密码错误"));
        // No token is stored after a refused password.
        assertEquals("", token());
    }

    @Test
    public void stoppedAccountOffersToCallTheAdministrator() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // This account is stopped. A dialog is shown instead of a sign-in, and confirming it dials
        // the administrator, which is why CALL_PHONE is granted first.
        PwdLoginActivity a = passwordSignIn("13700137000", "123456");
        confirm();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0755-88881234", dial.getAction() + " " + dial.getDataString());
    }

    /** WeChat sign-in of a new account, up to the screen that binds its mobile. */
    private static BangMobileActivity weChatSignIn(String code) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // WeChat must look installed before the login button is tapped.
        Host.weChatInstalled();
        WeiLoginActivity wei = Robolectric.buildActivity(WeiLoginActivity.class).setup().get();
        wei.findViewById(R.id.image_check).performClick();
        wei.findViewById(R.id.textLogin).performClick();
        // the app's sign-in request reaches WeChat
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        // The approval with this code comes back to the app, which then opens the screen that
        // binds a mobile number.
        Host.weChatApproves(code);
        Host.until(() -> shadowOf(wei).peekNextStartedActivity() != null);
        return Host.follow(wei, BangMobileActivity.class);
    }

    @Test
    public void weChatSignInBindsTheSimNumberByOneTap() throws Exception {
        sim("13612340001");
        BangMobileActivity bang = weChatSignIn("wxa1");
        // With a SIM number and no extra taps, the binding ends with a stored token and the SIM's
        // number as the account.
        Host.until(() -> !token().isEmpty());
        assertEquals("13612340001", Share.Companion.getAccount(app()));
        // The server ties the WeChat unionid to that mobile: code wxa1 gives unionid union_wxa1.
        assertEquals("union_wxa1", StubServer.start().userByMobile("13612340001").get("unionid").getAsString());
        Host.follow(bang, MainActivity.class);
    }

    @Test
    public void weChatSignInBindsAnotherNumberBySmsCode() throws Exception {
        noMobileData();
        BangMobileActivity bang = weChatSignIn("wxa2");
        // the phone-state prompt or the auth page pauses the screen and it resumes: the binding is not started again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bang);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bang);
        // Without a network, the binding is offered by SMS code. Confirming the dialog opens the
        // code binding screen, and the dialog is gone afterward.
        confirm();
        CodeBangActivity a = Host.follow(bang, CodeBangActivity.class);
        assertNull(Host.dialogView(R.id.textChange));
        type(a, R.id.edit_code, smsCode(a, "13612340002"));
        // Unlike the code sign-in, this screen's login is tapped with no tap on the check image.
        a.findViewById(R.id.textLogin).performClick();
        Host.until(() -> !token().isEmpty());
        assertEquals("union_wxa2", StubServer.start().userByMobile("13612340002").get("unionid").getAsString());
        Host.follow(a, MainActivity.class);
    }

    @Test
    public void weChatSignInTellsWhenTheNetworkFailsOnTheWayToTheToken() throws Exception {
        Host.weChatInstalled();
        WeiLoginActivity wei = Robolectric.buildActivity(WeiLoginActivity.class).setup().get();
        wei.findViewById(R.id.image_check).performClick();
        wei.findViewById(R.id.textLogin).performClick();
        // The token endpoint is pointed at a server that does not answer, and the previous URL is
        // kept.
        String url = Host.weChatEndpoint("GET_REQUEST_ACCESS_TOKEN_URL", Host.noServer());
        try {
            Host.weChatApproves("wxa3");
            Host.until(() -> toast().equals("授权失败"));
        } finally {
            // Restoring the endpoint in finally means later tests reach the real token endpoint
            // even if this one fails.
            Host.weChatEndpoint("GET_REQUEST_ACCESS_TOKEN_URL", url);
        }
        // A failed WeChat sign-in stores no token.
        assertEquals("", token());
    }

    @Test
    public void privacyPageShowsTheServersText() {
        PwdLoginActivity a = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        // text_xieyi2 opens the web page screen for the privacy text.
        a.findViewById(R.id.text_xieyi2).performClick();
        WebViewActivity page = Host.follow(a, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        // The page content comes from the server and is loaded with loadDataWithBaseURL, so the
        // test waits for that call and reads its HTML.
        Host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        System.out.println("[privacy] " + html);
        assertTrue(html, html.contains("我们只收集提供服务所必需的信息。"));
    }

    @Test
    public void expiredSessionOpensSignIn() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        expiredSession();
        CarListActivity cars = Robolectric.buildActivity(CarListActivity.class).setup().get();
        // With the phone permission granted, the expired session sends the user straight on: the
        // token is cleared and the one-tap screen opens.
        Host.until(() -> shadowOf(cars).peekNextStartedActivity() != null);
        assertEquals("", token());
        Host.follow(cars, PhoneOneActivity.class);
    }

    @Test
    public void expiredSessionWithoutPhonePermissionOffersTheSettings() {
        expiredSession();
        CarListActivity cars = Robolectric.buildActivity(CarListActivity.class).setup().get();
        // Denying the phone permission leads to a dialog, and confirming it opens the app's
        // settings page.
        deny(cars);
        confirm();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(cars).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredSessionOnTheUserTabWithoutPhonePermissionOffersTheSettings() {
        expiredSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_user).performClick();
        // On the user tab the expired session is reported by a toast, and the token is cleared.
        Host.until(() -> toast().equals("登录已失效，请重新登录"));
        assertEquals("", token());
        // Here the permission request comes from the main screen itself, so main is the screen
        // that is denied and that opens the settings.
        deny(main);
        confirm();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
