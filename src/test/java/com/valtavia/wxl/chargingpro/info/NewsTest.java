/*
 * Exercises the news tab of the main screen, news search with its history, a news item's like,
 * collect and comment actions, and the full comment list, against the servers Host starts once for
 * the class. newsTab opens the tab and finds its fragment, keywords reads the search history
 * straight from the server, and icon reports which drawable resource an image view was created
 * from. Several tests open a screen a second time to check that a change was kept by the server
 * and is not only on screen.
 */
package com.valtavia.wxl.chargingpro.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.info.InfoCommentActivity;
import com.valtavia.wxl.chargingpro.act.info.SearchActivity;
import com.valtavia.wxl.chargingpro.act.info.SearchDetailActivity;
import com.valtavia.wxl.chargingpro.act.info.SearchInfoListActivity;
import com.valtavia.wxl.chargingpro.fragment.InfoFragment;
import com.wt.weiutils.weight.LoadingDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news list, search, reading a news item, all comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    @Test
    public void newsListByCategoryWithRefreshAndLoadMore() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InfoFragment info = newsTab(main);
        View news = info.getView();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // The unfiltered list must hold items from at least two categories before one category is
        // chosen.
        Host.until(() -> Host.texts(news).contains("深圳新增超充站500座") && Host.texts(news).contains("冬季电池保养小贴士"));
        news.findViewById(R.id.textChooseType).performClick();
        Host.until(() -> Host.dialogView(R.id.wheelView) != null);
        // The wheel's first child holds its rows, and row 2 must read as the category that is then
        // tapped.
        ViewGroup rows = (ViewGroup) ((ViewGroup) Host.dialogView(R.id.wheelView)).getChildAt(0);
        assertEquals("用车知识", Host.texts(rows.getChildAt(2)));
        rows.getChildAt(2).performClick();
        // text_confirm_cancek is the dialog's confirm button as the layout names it.
        Host.dialogView(R.id.text_confirm_cancek).performClick();
        // The list has reloaded for the chosen category once the item from the other category is
        // gone.
        Host.until(() -> !Host.texts(news).contains("深圳新增超充站500座"));
        System.out.println("[news] " + Host.texts(news));
        assertTrue(Host.texts(news).contains("用车知识") && Host.texts(news).contains("冬季电池保养小贴士"));
        SmartRefreshLayout refresh = news.findViewById(R.id.refreshLayout);
        // The fragment's loading dialog tells when each load has ended.
        LoadingDialog loading = info.getLoadingDialog();
        refresh.autoLoadMore(); // page 2 is empty: the rows stay and no more is offered
        Host.until(() -> !loading.isShowing());
        // After the empty page 2 the list still holds the single item of that category.
        assertEquals(1, list.getAdapter().getItemCount());
        refresh.autoLoadMore();
        // This is checked at once with no wait: once no more is offered, a second load more shows
        // no loading dialog.
        assertFalse(loading.isShowing());
        refresh.autoRefresh(); // page 1 of the chosen category again
        Host.until(() -> !loading.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsMatchingNewsRecordsItAndClearsTheHistory() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        newsTab(main).getView().findViewById(R.id.linear_search).performClick();
        // The search screen is built from the intent main started. Its controller is kept so the
        // screen can be paused and brought back like a screen left and returned to.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SearchActivity search = c.get();
        View history = search.findViewById(R.id.hisSearch);
        // The history comes from the server and must hold the seeded keyword before the search
        // starts.
        Host.until(() -> Host.texts(history).contains("电价"));
        search.findViewById(R.id.text_search).performClick();
        // Searching with an empty field is refused with a toast.
        assertEquals("请输入资讯关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.edit_search)).setText("保养");
        search.findViewById(R.id.text_search).performClick();
        // Stopping the search screen stands for leaving it while the results screen is open.
        c.pause().stop();
        SearchInfoListActivity found = Host.follow(search, SearchInfoListActivity.class);
        RecyclerView list = found.findViewById(R.id.recyclerView);
        Host.until(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).contains("冬季电池保养小贴士"));
        // On return the history reloads with the new keyword before the older one, joined as "保养 |
        // 电价".
        c.restart().resume();
        Host.until(() -> Host.texts(history).equals("保养 | 电价"));
        search.findViewById(R.id.clear_Search).performClick();
        Host.dialogView(R.id.textChange).performClick();
        // Clearing asks for confirmation. After the confirm, the history view has no children.
        Host.until(() -> ((ViewGroup) history).getChildCount() == 0);
        assertEquals("[]", keywords().toString()); // cleared on the server too
    }

    @Test
    public void readANewsItemLikeCollectAndComment() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View news = newsTab(main).getView();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        Host.until(() -> Host.texts(news).contains("深圳新增超充站500座"));
        for (int k = 0; k < list.getChildCount(); k++)
            if (Host.texts(list.getChildAt(k)).contains("深圳新增超充站500座")) list.getChildAt(k).performClick();
        SearchDetailActivity detail = Host.follow(main, SearchDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        // The test waits for the seeded comment and the comment count label, so the actions below
        // run on a fully loaded screen.
        Host.until(() -> Host.texts(screen).contains("期待家门口也建一个") && Host.texts(screen).contains("评论 ("));
        System.out.println("[news item] " + Host.texts(screen));
        // The like and collect buttons share a parent with linearCollection, so both are found
        // through that parent.
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.linearCollection).getParent();
        bar.findViewById(R.id.linear_like).performClick();
        Host.until(() -> icon(bar, R.id.image_like) == R.drawable.like_yes);
        bar.findViewById(R.id.linearCollection).performClick();
        Host.until(() -> icon(bar, R.id.image_collection) == R.drawable.collection_yes);
        // The count is read before commenting, so the header can be checked to have grown by one.
        int comments = Integer.parseInt(((android.widget.TextView) detail.findViewById(R.id.textCommentNum1)).getText().toString());
        detail.findViewById(R.id.textComment).performClick();
        Host.until(() -> Host.dialogView(R.id.text_confirm) != null);
        // An empty comment is refused with a toast, and the dialog stays open for the retry.
        Host.dialogView(R.id.text_confirm).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) Host.dialogView(R.id.edit_content)).setText("建议多建几座");
        Host.dialogView(R.id.text_confirm).performClick();
        // With a count of 3 before, the header must read "评论 (4)" and the new comment must be
        // listed.
        Host.until(() -> Host.texts(screen).contains("建议多建几座") && Host.texts(screen).contains("评论 (" + (comments + 1) + ")"));
        // opened again, the item is liked and collected
        Intent again = new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class).putExtra("id", "12");
        // Item 12 is the one opened from the list above, so the fresh screen reads its like and
        // collect state back from the server.
        Activity reopened = Robolectric.buildActivity(SearchDetailActivity.class, again).setup().get();
        ViewGroup bar2 = (ViewGroup) reopened.findViewById(R.id.linearCollection).getParent();
        Host.until(() -> icon(bar2, R.id.image_like) == R.drawable.like_yes && icon(bar2, R.id.image_collection) == R.drawable.collection_yes);
    }

    @Test
    public void allCommentsWithLikes() throws Exception {
        Host.signIn("13800138000");
        // The item id goes in as a string and comment_type as an int, the types these extras are
        // put with here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InfoCommentActivity.class).putExtra("id", "12").putExtra("comment_type", 2);
        InfoCommentActivity all = Robolectric.buildActivity(InfoCommentActivity.class, open).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        Host.until(() -> Host.texts(list).contains("期待家门口也建一个"));
        View row = list.getChildAt(list.getChildCount() - 1); // the oldest: the seed's comment
        int likes = Integer.parseInt(((android.widget.TextView) row.findViewById(R.id.text_like_num)).getText().toString());
        row.findViewById(R.id.linear_like).performClick();
        // The same bottom row, the seed's comment, must show one like more.
        Host.until(() -> Host.texts(list.getChildAt(list.getChildCount() - 1)).contains(String.valueOf(likes + 1)));
        // A second screen built from the same intent reads the count back from the server.
        InfoCommentActivity again = Robolectric.buildActivity(InfoCommentActivity.class, open).setup().get();
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        Host.until(() -> list2.getChildCount() > 0);
        View row2 = list2.getChildAt(list2.getChildCount() - 1);
        assertEquals(String.valueOf(likes + 1), ((android.widget.TextView) row2.findViewById(R.id.text_like_num)).getText().toString());
    }

    private static InfoFragment newsTab(MainActivity main) {
        // Tapping the tab makes the fragment manager hold an InfoFragment. The first one found is
        // returned, and the test fails if there is none.
        main.findViewById(R.id.linear_info).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof InfoFragment) return (InfoFragment) f;
        throw new AssertionError("no news tab");
    }

    private static JSONArray keywords() throws Exception {
        // Type 1 asks the server for the stored search keywords, which are read straight from the
        // response's data array.
        return Host.signedPost("common/get_keywords", new JSONObject().put("type", 1)).getJSONArray("data");
    }

    private static int icon(ViewGroup bar, int id) {
        // getCreatedFromResId reports the resource the drawable came from, so it can be compared
        // with the R.drawable ids for the liked and collected icons.
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
