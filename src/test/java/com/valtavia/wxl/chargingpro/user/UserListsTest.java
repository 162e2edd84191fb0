package com.valtavia.wxl.chargingpro.user;

import static com.valtavia.wxl.chargingpro.user.UserCentreTest.newUser;
import static com.valtavia.wxl.chargingpro.user.UserCentreTest.post;
import static com.valtavia.wxl.chargingpro.user.UserCentreTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.info.SearchDetailActivity;
import com.valtavia.wxl.chargingpro.act.main.StationDetailActivity;
import com.valtavia.wxl.chargingpro.act.user.*;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Messages, help, feedback, collection and points: the user centre's lists against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    @Test
    public void messagesAreListedAndOpeningOneMarksItRead() throws Exception {
        JSONObject session = newUser("13712340004");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = loaded(screen, R.id.recyclerView, 1);
        System.out.println("[messages] " + Host.texts(screen.getWindow().getDecorView()));
        list.getChildAt(0).findViewById(R.id.linear_status).performClick();
        Host.until(() -> screen.getCollectList().get(0).look == 1);
        assertEquals(1, post("Member/message_list", session).getJSONArray("data").getJSONObject(0).getInt("look"));
    }

    @Test
    public void helpIsListedByCategory() {
        HelpActivity help = help();
        loaded(help, R.id.recyclerView, 2);
        RecyclerView types = loaded(help, R.id.recyclerType, 2);
        types.getChildAt(1).performClick();
        loaded(help, R.id.recyclerView, 1);
        String shown = Host.texts(help.getWindow().getDecorView());
        System.out.println("[help] " + shown);
        assertTrue(shown, shown.contains("账户与支付") && shown.contains("余额可以退吗？"));
    }

    @Test
    public void feedbackIsSentListedAndAnswered() throws Exception {
        newUser("13712340006");
        HelpActivity help = help();
        help.findViewById(R.id.text_add_feedback).performClick();
        AddFeedbackActivity add = Host.follow(help, AddFeedbackActivity.class);
        loaded(add, R.id.recyclerView, 3).getChildAt(1).performClick();
        ((EditText) add.findViewById(R.id.edit_content)).setText("3号桩多收了服务费");
        add.findViewById(R.id.text_submit).performClick();
        Host.until(add::isFinishing);
        FeedbackListActivity list = Host.follow(add, FeedbackListActivity.class);
        loaded(list, R.id.recyclerView, 1).getChildAt(0).performClick();
        String mine = Host.texts(list.getWindow().getDecorView());
        assertTrue(mine, mine.contains("收费疑问") && mine.contains("3号桩多收了服务费"));
        FeedbackDetailActivity detail = Host.follow(list, FeedbackDetailActivity.class);
        ((EditText) detail.findViewById(R.id.edit_content)).setText("请尽快处理");
        detail.findViewById(R.id.image_send).performClick();
        loaded(detail, R.id.recyclerView, 1);
        String thread = Host.texts(detail.getWindow().getDecorView());
        System.out.println("[feedback] " + thread);
        assertTrue(thread, thread.contains("3号桩多收了服务费") && thread.contains("请尽快处理"));
    }

    @Test
    public void feedbackNeedsATypeAndText() {
        AddFeedbackActivity add = Robolectric.buildActivity(AddFeedbackActivity.class).setup().get();
        RecyclerView types = loaded(add, R.id.recyclerView, 3);
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        types.getChildAt(0).performClick();
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionListsStationsAndNewsAndRemovesOne() throws Exception {
        JSONObject session = newUser("13712340007");
        post("comment/footprint", new JSONObject(session.toString()).put("type", 4).put("other_id", 1)); // collected on the station screen
        post("comment/footprint", new JSONObject(session.toString()).put("type", 3).put("other_id", 13)); // and on the news screen
        CollectionActivity col = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        View row = loaded(col, R.id.recyclerView, 1).getChildAt(0);
        System.out.println("[collection] " + Host.texts(col.getWindow().getDecorView()));
        row.findViewById(R.id.linear_all).performClick();
        assertEquals(StationDetailActivity.class.getName(), started(col));
        row.findViewById(R.id.image_delete).performClick();
        Host.until(() -> col.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, post("member/collection", new JSONObject(session.toString()).put("type", 4)).getJSONArray("data").length());
        col.findViewById(R.id.linear_info).performClick();
        loaded(col, R.id.recyclerView, 1).getChildAt(0).findViewById(R.id.relative_all).performClick();
        assertTrue(Host.texts(col.getWindow().getDecorView()).contains("冬季电池保养小贴士"));
        assertEquals(SearchDetailActivity.class.getName(), started(col));
    }

    @Test
    public void pointsShowTheLevelsAndTheRecords() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View user = UserCentreTest.userTab(main);
        Host.until(() -> user.findViewById(R.id.grade_layout).getVisibility() == View.VISIBLE);
        user.findViewById(R.id.relative_integer).performClick();
        MemberActivity member = Host.follow(main, MemberActivity.class);
        loaded(member, R.id.recyclerView, 3);
        String levels = Host.texts(member.getWindow().getDecorView());
        System.out.println("[member] " + levels);
        assertTrue(levels, levels.contains("黄金会员") && levels.contains("9.5折"));
        member.findViewById(R.id.text_detail).performClick();
        IntegerListActivity records = Host.follow(member, IntegerListActivity.class);
        loaded(records, R.id.recyclerView, 2);
        String shown = Host.texts(records.getWindow().getDecorView());
        System.out.println("[points] " + shown);
        assertTrue(shown, shown.contains("充值积分") && shown.contains("+100") && shown.contains("充电赠送积分"));
    }

    /** The help screen as the user centre opens it, with the service line from Member/index. */
    static HelpActivity help() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("kefu_mobile", "400-800-1234").putExtra("service_time", "09:00-18:00").putExtra("day_off", "周一至周日");
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    /** The list once it holds that many rows, laid out. */
    static RecyclerView loaded(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        Host.until(() -> list.getAdapter().getItemCount() == rows);
        Host.texts(screen.getWindow().getDecorView());
        return list;
    }
}
