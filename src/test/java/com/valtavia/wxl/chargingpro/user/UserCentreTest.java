package com.valtavia.wxl.chargingpro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.luozm.captcha.Captcha;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.login.PhoneOneActivity;
import com.valtavia.wxl.chargingpro.act.user.*;
import com.valtavia.wxl.chargingpro.fragment.UserFragment;
import com.valtavia.wxl.childpro.base.Share;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;
import stubserver.StubServer;

/** User centre, profile and security: the signed-in user's screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    static final Store STORE = StubServer.start();

    @Test
    public void userCentreShowsTheUserAndOpensItsScreens() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View user = userTab(main);
        Host.until(() -> ((TextView) user.findViewById(R.id.textUserName)).getText().length() > 0);
        String shown = Host.texts(user);
        System.out.println("[user centre] " + shown);
        assertTrue(shown, shown.contains("小明") && shown.contains("￥200.00") && shown.contains("黄金会员") && shown.contains("2 张"));
        int[] rows = {R.id.relative_setting, R.id.relative_message, R.id.relative_help, R.id.relative_collection, R.id.relative_integer};
        Class<?>[] screens = {SettingActivity.class, MessageActivity.class, HelpActivity.class, CollectionActivity.class, MemberActivity.class};
        for (int k = 0; k < rows.length; k++) {
            user.findViewById(rows[k]).performClick();
            assertEquals(screens[k].getName(), started(main));
        }
    }

    @Test
    public void signedOutTheUserCentreLeadsToSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View user = userTab(main);
        Host.until(() -> user.findViewById(R.id.textLogin).getVisibility() == View.VISIBLE);
        user.findViewById(R.id.relative_setting).performClick();
        assertEquals(PhoneOneActivity.class.getName(), started(main));
    }

    @Test
    public void profileChangesAvatarAndNameClearsTheCacheAndSignsOut() throws Exception {
        newUser("13712340001");
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView name = set.findViewById(R.id.textUserName);
        Host.until(() -> name.getText().toString().equals("用户0001"));
        // the avatar: from the gallery; the host hands back the picked photo
        shadowOf(set.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set.findViewById(R.id.relativeHead).performClick();
        Host.dialogView(R.id.text_dialog_img).performClick();
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        File photo = new File(set.getFilesDir(), "me.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.until(() -> STORE.userByMobile("13712340001").get("head_icon").getAsString().contains("/img/upload-"));
        // the nickname
        set.findViewById(R.id.relative_edit_name).performClick();
        ((EditText) Host.dialogView(R.id.edit_username)).setText("新昵称");
        Host.dialogView(R.id.tv_confirm).performClick();
        Host.until(() -> name.getText().toString().equals("新昵称"));
        // the cache
        Files.write(new File(set.getCacheDir(), "old.bin").toPath(), new byte[4096]);
        set.findViewById(R.id.relativeClear).performClick();
        Host.dialogView(R.id.textChange).performClick();
        assertEquals("0K", ((TextView) set.findViewById(R.id.text_cache)).getText().toString());
        System.out.println("[profile] " + Host.texts(set.getWindow().getDecorView()));
        // signing out
        shadowOf(set.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        set.findViewById(R.id.text_login_out).performClick();
        Host.dialogView(R.id.textChange).performClick();
        assertEquals("", Share.Companion.getToken(set));
        assertEquals(PhoneOneActivity.class.getName(), started(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void anEmptyNicknameGetsTheDialogsMessage() throws Exception {
        newUser("13712340011");
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.relative_edit_name).performClick();
        ((EditText) Host.dialogView(R.id.edit_username)).setText("");
        Host.dialogView(R.id.tv_confirm).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.dialogView(R.id.tv_confirm));
    }

    @Test
    public void securityShowsTheBindingsUnbindsWechatAndChangesTheMobile() throws Exception {
        JSONObject session = newUser("13712340002");
        post("Member/edit_user", session.put("type", 1).put("unionid", "union_t2")); // bound earlier through WeChat
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.relative_security).performClick();
        SecurityActivity sec = Host.follow(set, SecurityActivity.class);
        TextView wechat = sec.findViewById(R.id.textWeiStatus);
        Host.until(() -> wechat.getText().toString().equals("已绑定"));
        System.out.println("[security] " + Host.texts(sec.getWindow().getDecorView()));
        sec.findViewById(R.id.relative_wei).performClick();
        Host.dialogView(R.id.textChange).performClick();
        Host.until(() -> wechat.getText().toString().equals("未绑定"));
        assertEquals("", STORE.userByMobile("13712340002").get("unionid").getAsString());

        sec.findViewById(R.id.relative_mobile).performClick();
        ChangeMobileActivity change = Host.follow(sec, ChangeMobileActivity.class);
        ((EditText) change.findViewById(R.id.edit_new_mobile)).setText("13712349002");
        ((EditText) change.findViewById(R.id.edit_code)).setText(smsCode(change, "13712349002"));
        change.findViewById(R.id.text_submit).performClick();
        Host.until(change::isFinishing);
        assertNotNull(STORE.userByMobile("13712349002"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        newUser("13712340003");
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.edit_new_mobile)).setText("13712349003");
        String code = smsCode(change, "13712349003");
        ((EditText) change.findViewById(R.id.edit_code)).setText(code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.text_submit).performClick();
        Host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertNull(STORE.userByMobile("13712349003"));
    }

    @Test
    public void aCompanyUserChangesThePasswordWithAnSmsCode() throws Exception {
        Host.signIn("13900139000");
        SecurityActivity sec = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        sec.findViewById(R.id.relative_pwd).performClick();
        ChangePwdActivity change = Host.follow(sec, ChangePwdActivity.class);
        ((EditText) change.findViewById(R.id.edit_code)).setText(smsCode(change, "13900139000"));
        ((EditText) change.findViewById(R.id.edit_password)).setText("654321");
        ((EditText) change.findViewById(R.id.edit_password_sure)).setText("654321");
        change.findViewById(R.id.text_submit).performClick();
        try {
            Host.until(change::isFinishing);
            assertEquals("654321", STORE.userByMobile("13900139000").get("password").getAsString());
        } finally {
            STORE.userByMobile("13900139000").addProperty("password", "123456"); // the seed's, for the other tests
        }
    }

    /** The user tab of the main screen, once shown. */
    static View userTab(MainActivity main) {
        main.findViewById(R.id.linear_user).performClick();
        Host.until(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof UserFragment) return f.getView();
        throw new AssertionError("no user tab");
    }

    /** The class of the last of the app's screens the activity started. */
    static String started(Activity from) {
        Intent last = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) if (next.getComponent() != null) last = next;
        return last == null ? null : last.getComponent().getClassName();
    }

    /** Asks for a code with the screen's send button (the user passes the slider) and reads what the SMS brought. */
    static String smsCode(Activity screen, String mobile) {
        TextView send = screen.findViewById(R.id.text_send_code);
        send.performClick();
        SeekBar slider = (SeekBar) ((Captcha) Host.dialogView(R.id.captCha)).getChildAt(1);
        SeekBar.OnSeekBarChangeListener hand = shadowOf(slider).getOnSeekBarChangeListener();
        hand.onStartTrackingTouch(slider);
        slider.setProgress(slider.getSecondaryProgress());
        hand.onStopTrackingTouch(slider);
        Host.until(() -> send.getText().toString().endsWith("秒后可重发"));
        return STORE.smsCode(mobile);
    }

    /** A new user signed in with an SMS code and stored as the sign-in screen stores it; returns {token, uid}. */
    static JSONObject newUser(String mobile) throws Exception {
        post("Account/yzm", new JSONObject().put("mobile", mobile).put("type", 1));
        JSONObject data = post("Account/mobile_login", new JSONObject().put("mobile", mobile).put("type", 1)
                .put("yzm", STORE.smsCode(mobile))).getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        Share.Companion.saveToken(app, data.getString("token"));
        Share.Companion.saveAccount(app, mobile);
        Share.Companion.saveUid(app, data.getInt("uid"));
        Share.Companion.saveUserType(app, data.getInt("user_type"));
        return new JSONObject().put("token", data.getString("token")).put("uid", data.getInt("uid"));
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chargingpro.api") + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
