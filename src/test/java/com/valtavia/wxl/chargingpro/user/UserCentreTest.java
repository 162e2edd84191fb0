/*
 * Robolectric tests that drive the user tab of MainActivity and the screens it starts (settings,
 * security, messages, help, feedback, collection and the points screens), asserting both on what
 * the views show and on what the shared STORE holds afterwards. Each test signs in through
 * Host.signIn or newUser before building a screen with open or help. The helpers poll rather than
 * assume timing: shows, loaded and the Host.until conditions re-check view state until
 * asynchronous replies arrive. The started helper empties the shadow's queue of started intents
 * and reports the last screen class, so each check sees only what was launched since the previous
 * call.
 */
package com.valtavia.wxl.chargingpro.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.luozm.captcha.Captcha;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.wxl.chargingpro.*;
import com.valtavia.wxl.chargingpro.act.info.SearchDetailActivity;
import com.valtavia.wxl.chargingpro.act.login.PhoneOneActivity;
import com.valtavia.wxl.chargingpro.act.main.StationDetailActivity;
import com.valtavia.wxl.chargingpro.act.user.*;
import com.valtavia.wxl.chargingpro.fragment.UserFragment;
import com.valtavia.wxl.childpro.base.Share;
import java.io.File;
import java.nio.file.Files;
import okhttp3.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.*;

/** The user centre and the screens it opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    /**
     * Set when the class is initialised, which is before servers() runs; tests read and edit user
     * rows and SMS codes through it directly instead of over HTTP.
     */
    static final Store STORE = StubServer.start();
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void userCentreShowsTheUserOpensItsScreensAndThePoints() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = open(MainActivity.class);
        View user = userTab(main);
        // The name view fills in only after the profile reply arrives, so the texts are captured
        // once it is non-empty; otherwise the pattern below would run against a blank header.
        Host.until(() -> ((TextView) user.findViewById(R.id.textUserName)).getText().length() > 0);
        String shown = Host.texts(user);
        System.out.println("[user centre] " + shown);
        // The " | " separators in the pattern are how Host.texts joins the visible texts; the
        // pattern pins the seeded user's name, level, a ￥200.00 figure and a count of 2.
        assertTrue(shown, shown.matches("小明 \\| 黄金会员 .*￥200.00.* \\| 2 张 .*"));
        // rows[k] and screens[k] are paired by index; because started empties the queue, each pass
        // checks only the intent its own click produced.
        int[] rows = {R.id.relative_setting, R.id.relative_message, R.id.relative_help, R.id.relative_collection};
        Class<?>[] screens = {SettingActivity.class, MessageActivity.class, HelpActivity.class, CollectionActivity.class};
        for (int k = 0; k < rows.length; k++) {
            user.findViewById(rows[k]).performClick();
            assertEquals(screens[k].getName(), started(main));
        }
        user.findViewById(R.id.relative_integer).performClick(); // the points: the member levels, then the records
        MemberActivity member = Host.follow(main, MemberActivity.class);
        // The points screen must hold three level rows before its texts are read; loaded matches
        // the count exactly.
        loaded(member, R.id.recyclerView, 3);
        assertTrue(show("member", member).contains("黄金会员 | 500 | 9.5折"));
        click(member, R.id.text_detail);
        IntegerListActivity records = Host.follow(member, IntegerListActivity.class);
        loaded(records, R.id.recyclerView, 2);
        assertTrue(show("points", records).contains("充值积分 | 2024-05-01 12:00:00 | 充值赠送积分 | +100"));
    }

    @Test
    public void signedOutTheUserCentreLeadsToSignIn() throws Exception {
        // There is no signIn here, so MainActivity comes up signed out; the phone-state permission
        // is granted before setup.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        View user = userTab(main);
        // The sign-in prompt showing is the cue that the tab has finished deciding it has no
        // session.
        Host.until(() -> user.findViewById(R.id.textLogin).getVisibility() == View.VISIBLE);
        user.findViewById(R.id.relative_setting).performClick();
        assertEquals(PhoneOneActivity.class.getName(), started(main));
        Host.signIn("13800138000"); // back signed in: the help row waits for the user's reply
        // Pausing and resuming runs the lifecycle again so the tab picks up the new session; until
        // the user's reply arrives, the help row starts nothing.
        c.pause().resume();
        user.findViewById(R.id.relative_help).performClick();
        assertNull(started(main));
        // performClick returns true when a listener handled the click, so each poll clicks again
        // and then checks the newest started screen; the wait ends on the first click made after
        // the reply.
        Host.until(() -> user.findViewById(R.id.relative_help).performClick() && HelpActivity.class.getName().equals(started(main)));
    }

    @Test
    public void profileChangesAvatarAndNameClearsTheCacheAndSignsOut() throws Exception {
        // Each test uses its own mobile (…0001, …0002, …0004, …0006, …0007), so name, avatar and
        // mobile edits stay on users no other test touches.
        newUser("13712340001");
        SettingActivity set = open(SettingActivity.class);
        TextView name = set.findViewById(R.id.textUserName);
        // A new user's name ends with the last four digits of the mobile: 13712340001 gives
        // 用户0001.
        shows(name, "用户0001");
        // the avatar from the gallery: the host hands back the picked photo
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(set, R.id.relativeHead);
        tap(R.id.text_dialog_img);
        // The gallery is started for a result; its intent is kept so receiveResult can deliver the
        // reply to that request.
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        File photo = new File(set.getFilesDir(), "me.png");
        // A four-byte file that begins with the PNG signature bytes; its Uri is returned as the
        // picked photo.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is asynchronous, so the store is polled until the user's head_icon holds an
        // uploaded-image path.
        Host.until(() -> STORE.userByMobile("13712340001").get("head_icon").getAsString().contains("/img/upload-"));
        click(set, R.id.relative_edit_name);
        ((EditText) Host.dialogView(R.id.edit_username)).setText("");
        tap(R.id.tv_confirm);
        // With the field emptied, confirming gives the empty-name toast, and the same dialog is
        // filled again below.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) Host.dialogView(R.id.edit_username)).setText("新昵称");
        tap(R.id.tv_confirm);
        shows(name, "新昵称");
        // 4096 bytes are written to the cache so that clearing it has something to remove;
        // afterwards the size reads 0K.
        Files.write(new File(set.getCacheDir(), "old.bin").toPath(), new byte[4096]);
        click(set, R.id.relativeClear);
        tap(R.id.textChange);
        // The mobile is shown as its first three digits, four stars and its last four: 13712340001
        // becomes 137****0001.
        assertTrue(show("profile", set).contains("新昵称 | 137****0001 | 0K"));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        click(set, R.id.text_login_out);
        tap(R.id.textChange);
        // Confirming sign-out empties the stored token, starts the sign-in screen and finishes
        // settings.
        assertEquals("", Share.Companion.getToken(set));
        assertEquals(PhoneOneActivity.class.getName(), started(set));
        assertTrue(set.isFinishing());
    }

    @Test
    public void securityShowsTheBindingsUnbindsWechatAndChangesTheMobile() throws Exception {
        Host.post("Member/edit_user", newUser("13712340002").put("type", 1).put("unionid", "union_t2")); // bound earlier through WeChat
        SettingActivity set = open(SettingActivity.class);
        click(set, R.id.relative_security);
        SecurityActivity sec;
        synchronized (STORE) { // the stand-in answers no request meanwhile: the profile has not come yet
            // While this block holds STORE's monitor, the WeChat row is clicked before the profile
            // has arrived; the assertNull below confirms that this early click opened no unbind
            // dialog.
            sec = Host.follow(set, SecurityActivity.class);
            click(sec, R.id.relative_wei);
        }
        TextView wechat = sec.findViewById(R.id.textWeiStatus);
        shows(wechat, "已绑定");
        assertNull(Host.dialogView(R.id.textChange));
        click(sec, R.id.relative_wei);
        tap(R.id.textChange);
        shows(wechat, "未绑定");
        Host.weChatInstalled(); // and binds it again through WeChat's sign-in
        // The profile URL is swapped for one with no server, and the previous value is kept so the
        // finally block can restore it even if the wait fails.
        String profile = Host.weChatEndpoint("GET_USER_INFO_URL", Host.noServer());
        try { // the first time the network fails on the way to the WeChat profile
            click(sec, R.id.relative_wei);
            Host.weChatApproves("wxt2");
            Host.until(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Host.weChatEndpoint("GET_USER_INFO_URL", profile);
        }
        click(sec, R.id.relative_wei);
        Host.weChatApproves("wxt2");
        shows(wechat, "已绑定");
        click(sec, R.id.relative_mobile);
        ChangeMobileActivity change = Host.follow(sec, ChangeMobileActivity.class);
        type(change, R.id.edit_new_mobile, "13712349002");
        String code = smsCode(change, "13712349002");
        EditText codeField = change.findViewById(R.id.edit_code);
        // The wrong code is chosen to differ from the real one: if the SMS sends 000000, then
        // 111111 is typed.
        codeField.setText(code.equals("000000") ? "111111" : "000000"); // a wrong code first
        click(change, R.id.text_submit);
        Host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves no user stored under the new mobile.
        assertNull(STORE.userByMobile("13712349002"));
        codeField.setText(code);
        click(change, R.id.text_submit);
        Host.until(change::isFinishing);
        assertNotNull(STORE.userByMobile("13712349002"));
    }

    @Test
    public void aCompanyUserChangesThePasswordWithAnSmsCode() throws Exception {
        Host.signIn("13900139000");
        SecurityActivity sec = open(SecurityActivity.class);
        click(sec, R.id.relative_pwd);
        ChangePwdActivity change = Host.follow(sec, ChangePwdActivity.class);
        type(change, R.id.edit_code, smsCode(change, "13900139000"));
        type(change, R.id.edit_password, "654321");
        type(change, R.id.edit_password_sure, "654321");
        click(change, R.id.text_submit);
        // The password is reset in finally, so a failed wait or assertion still restores the
        // seeded value.
        try {
            Host.until(change::isFinishing);
            assertEquals("654321", STORE.userByMobile("13900139000").get("password").getAsString());
        } finally {
            STORE.userByMobile("13900139000").addProperty("password", "123456"); // the seed's, for other tests
        }
    }

    @Test
    public void messagesAreListedAndOpeningOneMarksItRead() throws Exception {
        JSONObject session = newUser("13712340004");
        MessageActivity screen = open(MessageActivity.class);
        // A new user has exactly one message.
        RecyclerView list = loaded(screen, R.id.recyclerView, 1);
        list.getChildAt(0).findViewById(R.id.linear_status).performClick();
        // The screen's own list shows look as 1 once the read request has been answered; the
        // server's list is then checked for the same flag.
        Host.until(() -> screen.getCollectList().get(0).look == 1);
        assertEquals(1, Host.post("Member/message_list", session).getJSONArray("data").getJSONObject(0).getInt("look"));
    }

    @Test
    public void helpIsListedByCategory() {
        HelpActivity help = help();
        loaded(help, R.id.recyclerView, 2);
        // Clicking the second category (index 1) narrows the questions from two to one.
        loaded(help, R.id.recyclerType, 2).getChildAt(1).performClick();
        loaded(help, R.id.recyclerView, 1);
        assertTrue(show("help", help).contains("账户与支付 | 余额可以退吗？"));
    }

    @Test
    public void feedbackIsSentListedAndAnswered() throws Exception {
        newUser("13712340006");
        HelpActivity help = help();
        click(help, R.id.text_add_feedback);
        AddFeedbackActivity add = Host.follow(help, AddFeedbackActivity.class);
        RecyclerView types = loaded(add, R.id.recyclerView, 3);
        click(add, R.id.text_submit);
        // The type is checked before the content, so with nothing chosen the type toast comes
        // first.
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        types.getChildAt(1).performClick();
        click(add, R.id.text_submit);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_content, "3号桩多收了服务费");
        click(add, R.id.text_submit);
        Host.until(add::isFinishing);
        // Finishing the form starts the feedback list, which is followed from the add screen.
        FeedbackListActivity list = Host.follow(add, FeedbackListActivity.class);
        loaded(list, R.id.recyclerView, 1);
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        refresh.autoRefresh(); // the reply ends the pull
        Host.until(() -> refresh.getChildAt(refresh.getChildCount() - 1).getVisibility() == View.GONE);
        // After the refresh, the list must still hold exactly one entry before that entry is
        // opened.
        loaded(list, R.id.recyclerView, 1).getChildAt(0).performClick();
        FeedbackDetailActivity detail = Host.follow(list, FeedbackDetailActivity.class);
        type(detail, R.id.edit_content, "请尽快处理");
        click(detail, R.id.image_send);
        loaded(detail, R.id.recyclerView, 1);
        assertTrue(show("feedback", detail).matches(".*3号桩多收了服务费.*请尽快处理.*"));
    }

    @Test
    public void collectionListsStationsAndNewsAndRemovesOne() throws Exception {
        // Kept as a string so each post below parses a fresh copy; put changes the object, and
        // reusing one object would carry type and other_id from one call into the next.
        String session = newUser("13712340007").toString(); // collected on the station and news screens:
        // type 4 with other_id 1 and type 3 with other_id 13 become the rows that the station tab
        // and the news tab show below.
        Host.post("comment/footprint", new JSONObject(session).put("type", 4).put("other_id", 1));
        Host.post("comment/footprint", new JSONObject(session).put("type", 3).put("other_id", 13));
        CollectionActivity col = open(CollectionActivity.class);
        View row = loaded(col, R.id.recyclerView, 1).getChildAt(0);
        show("collection", col);
        row.findViewById(R.id.linear_all).performClick();
        assertEquals(StationDetailActivity.class.getName(), started(col));
        row.findViewById(R.id.image_delete).performClick();
        Host.until(() -> col.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
        // After the delete, the server's type-4 collection list is empty.
        assertEquals(0, Host.post("member/collection", new JSONObject(session).put("type", 4)).getJSONArray("data").length());
        click(col, R.id.linear_info);
        loaded(col, R.id.recyclerView, 1).getChildAt(0).findViewById(R.id.relative_all).performClick();
        assertTrue(show("news", col).contains("冬季电池保养小贴士"));
        assertEquals(SearchDetailActivity.class.getName(), started(col));
    }

    /**
     * setup() creates, starts, resumes and shows the activity, so its views can take clicks right
     * away.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The button is looked up through Host.dialogView instead of an activity, because these ids
     * belong to dialogs.
     */
    static void tap(int button) {
        Host.dialogView(button).performClick();
    }

    static View userTab(MainActivity main) {
        click(main, R.id.linear_user);
        // Called with a condition that is already true, between the tab click and the fragment
        // search.
        Host.until(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof UserFragment) return f.getView();
        // Reached when no UserFragment is attached after the tab click.
        throw new AssertionError("no user tab");
    }

    /** As the user centre opens it. */
    static HelpActivity help() {
        // The three extras the help screen reads: the service phone, the hours and the days.
        Intent in = new Intent(app(), HelpActivity.class).putExtra("kefu_mobile", "400-800-1234")
                .putExtra("service_time", "09:00-18:00").putExtra("day_off", "周一至周日");
        return Robolectric.buildActivity(HelpActivity.class, in).setup().get();
    }

    static void shows(TextView view, String text) {
        Host.until(() -> view.getText().toString().equals(text));
    }

    static String show(String tag, Activity screen) {
        String shown = Host.texts(screen.getWindow().getDecorView());
        System.out.println("[" + tag + "] " + shown);
        return shown;
    }

    /** The list once it holds that many rows, laid out. */
    static RecyclerView loaded(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        // The count must match exactly, so a list holding more rows than expected never ends the
        // wait.
        Host.until(() -> list.getAdapter().getItemCount() == rows);
        // The texts are gathered and dropped; walking the window lays the rows out, so callers'
        // getChildAt finds them.
        Host.texts(screen.getWindow().getDecorView());
        return list;
    }

    static String started(Activity from) {
        Intent last = null;
        // Empties every started intent and keeps the last one that has a component; implicit
        // intents, such as a view or dial action, are skipped.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) if (next.getComponent() != null) last = next;
        // null when nothing with a component was started since the previous call.
        return last == null ? null : last.getComponent().getClassName();
    }

    /** Asks for a code with the screen's send button (the user passes the slider) and reads the SMS. */
    static String smsCode(Activity screen, String mobile) {
        TextView send = screen.findViewById(R.id.text_send_code);
        send.performClick();
        // The slider is the Captcha view's second child (index 1).
        SeekBar slider = (SeekBar) ((Captcha) Host.dialogView(R.id.captCha)).getChildAt(1);
        SeekBar.OnSeekBarChangeListener hand = shadowOf(slider).getOnSeekBarChangeListener();
        hand.onStartTrackingTouch(slider);
        // Sets the thumb to the secondary progress value between the start and stop tracking
        // callbacks, as a drag would.
        slider.setProgress(slider.getSecondaryProgress());
        hand.onStopTrackingTouch(slider);
        // The send button's countdown text shows the code was sent; only then is it read from the
        // store.
        Host.until(() -> send.getText().toString().endsWith("秒后可重发"));
        return STORE.smsCode(mobile);
    }

    /** A new user signed in with an SMS code, stored as the sign-in screen stores it; returns the session. */
    static JSONObject newUser(String mobile) throws Exception {
        Host.post("Account/yzm", new JSONObject().put("mobile", mobile).put("type", 1));
        // The code requested with type 1 is the one used in the type-1 login just below.
        JSONObject d = Host.post("Account/mobile_login", new JSONObject().put("mobile", mobile).put("type", 1)
                .put("yzm", STORE.smsCode(mobile))).getJSONObject("data");
        // Token, account, uid and user type are the four values written for the session.
        Share.Companion.saveToken(app(), d.getString("token"));
        Share.Companion.saveAccount(app(), mobile);
        Share.Companion.saveUid(app(), d.getInt("uid"));
        Share.Companion.saveUserType(app(), d.getInt("user_type"));
        return d;
    }

}
