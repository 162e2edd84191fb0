/*
 * Drives the station screens (the home list, the station map, the city picker, station search and
 * the station detail) through clicks and reads back the text they show. The static helpers are
 * shared by all tests. home() prepares the agreement and location state and returns the located
 * MainFragment, and search() opens a StationListActivity through SearchActivity. rows, show, find
 * and tapText read the screen and act on it by visible text. Since one JVM and one set of servers
 * serve every test, home resets the stored location, and the detail test undoes the like and the
 * collection change it makes.
 */
package com.valtavia.wxl.chargingpro.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.MapView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.wxl.chargingpro.Apps;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.info.SearchActivity;
import com.valtavia.wxl.chargingpro.act.main.*;
import com.valtavia.wxl.chargingpro.fragment.MainFragment;
import com.valtavia.wxl.chargingpro.fragment.main.StationMapFragment;
import com.valtavia.wxl.childpro.base.Share;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Home list, map, city, station list and station detail, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    /** Home, for a user who accepted the agreement before and allows the location. */
    static MainFragment home() {
        Apps.lat = Apps.lon = 0; // a process starts knowing no place; one JVM runs all tests
        // Saving "111" here is what the agreement-declining test leaves out, and that test then
        // sees the tv_toMain dialog instead of the home list.
        Share.Companion.saveFirst(RuntimeEnvironment.getApplication(), "111");
        // The location permission is granted before the activity is built, so the app can locate
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The MainFragment is returned only once its list shows "km". If MainActivity holds no
        // MainFragment, null is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) {
            // the list asked for before the fix can land after it; the located list shows distances
            Host.until(() -> rows(list(f)).contains("km"));
            return (MainFragment) f;
        }
        return null;
    }

    static RecyclerView list(Fragment f) {
        return f.requireView().findViewById(R.id.recyclerView);
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    static String rows(RecyclerView list) {
        Host.texts(list); // lays the rows out
        StringBuilder out = new StringBuilder();
        // Each row's text starts with "\n", so a pattern such as "(?s)\n福田.*\n南山.*\n罗湖.*" checks
        // the order of the rows. For example, rows beginning 福田, 南山 and 罗湖 match that pattern,
        // while 南山 before 福田 does not.
        for (int i = 0; i < list.getChildCount(); i++) out.append("\n").append(Host.texts(list.getChildAt(i)));
        return out.toString();
    }

    static int likes(RecyclerView comments) {
        // This splits the rows text on " | " and takes index 2, the third field of the first row.
        // For "\n小明 | 2024-05-13 19:20:00 | 5 | …" the fields are "\n小明", the time and "5", so the
        // result is 5.
        return Integer.parseInt(rows(comments).split(" \\| ")[2]);
    }

    static String show(String tag, View v) { // prints what the screen shows
        String text = Host.texts(v);
        System.out.println("[" + tag + "] " + text);
        return text;
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    static void tapText(View root, String text) {
        Host.texts(root); // lays it out
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Only a TextView that is shown and whose text equals the given text exactly counts. The
        // search goes depth first, and the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Picks the third sort: most free piles first. */
    static void sortByFreePiles(View typeButton) {
        typeButton.performClick();
        ((ViewGroup) ((ViewGroup) Host.dialogView(R.id.wheelView)).getChildAt(0)).getChildAt(2).performClick();
        Host.dialogView(R.id.text_confirm_cancek).performClick();
    }

    /** The user refuses the location; the screen's dialog offers the settings, which the user opens. */
    static void refuseLocationAndOpenSettings(Activity screen) {
        Host.until(() -> shadowOf(screen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Host.until(() -> Host.dialogView(R.id.textChange) != null);
        Host.dialogView(R.id.textChange).performClick();
        // The dialog's textChange button must start the app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void homeListsTheStationsNearTheLocationAndTheFiltersChangeTheQuery() {
        MainFragment home = home();
        RecyclerView list = list(home);
        show("home", home.requireView());
        // Besides the row order, this requires the first row, 福田中心区充电站, to show 0.3km.
        assertTrue(rows(list), rows(list).matches("(?s)\n福田中心区充电站.*0.3km.*\n罗湖东门慢充站.*\n南山科技园充电站.*"));
        sortByFreePiles(home.requireView().findViewById(R.id.text_type));
        Host.until(() -> rows(list).matches("(?s)\n福田.*\n南山.*\n罗湖.*"));
        tapText(home.requireView().findViewById(R.id.recyclerLabel), "快充");
        // The 快充 label narrows the list to two stations and leaves out 罗湖.
        Host.until(() -> list.getAdapter().getItemCount() == 2 && !rows(list).contains("罗湖"));
        // load more: the empty page 2 says there is no more
        SmartRefreshLayout refresh = home.requireView().findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        Host.until(() -> !home.getLoadingDialog().isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        refresh.autoLoadMore();
        // The empty page 2 is not followed by a further request, so the page number stays at 2
        // after the second load more.
        assertEquals(2, home.getMPage());
        refresh.autoRefresh();
        // Refresh sets the page back to 1 and reloads the full first page, which brings 南山科技园充电站
        // back.
        assertEquals(1, home.getMPage());
        Host.until(() -> rows(list).contains("南山科技园充电站"));
    }

    @Test
    public void declinedAgreementClosesTheApp() {
        // saveFirst is not called here, so the agreement dialog appears, and tv_toMain finishes
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> Host.dialogView(R.id.tv_toMain) != null);
        Host.dialogView(R.id.tv_toMain).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedLocationOffersTheSettingsOnHomeCityAndMap() {
        // The agreement counts as accepted but no location permission is granted, so
        // btnOpenPermissions leads to a permission request.
        Share.Companion.saveFirst(RuntimeEnvironment.getApplication(), "111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnOpenPermissions).performClick();
        refuseLocationAndOpenSettings(main);
        assertEquals("定位失败", ((TextView) main.findViewById(R.id.text_city)).getText().toString());
        CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        refuseLocationAndOpenSettings(city);
        assertEquals("定位失败，请重新定位", ((TextView) city.findViewById(R.id.item_header_city_dw)).getText().toString());
        // An empty "keywords" extra opens the station list for all stations. Its map switch then
        // asks for the location on its own.
        StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, new Intent().putExtra("keywords", "")).setup().get();
        stations.findViewById(R.id.linear_map).performClick();
        refuseLocationAndOpenSettings(stations);
    }

    @Test
    public void mapShowsTheTappedStationAndRoutesWithAnInstalledMapApp() {
        MainFragment home = home();
        home.requireView().findViewById(R.id.linear_map).performClick();
        // The map fragment is created on the first switch to the map, and its three markers are
        // waited for before the fragment is used.
        Host.until(() -> home.getMStationMapFragment() != null && home.getMStationMapFragment().getMarkerList().size() == 3);
        StationMapFragment map = home.getMStationMapFragment();
        tapText(map.requireView().findViewById(R.id.recyclerView), "24小时");
        // The 24小时 label cuts the map's markers from three to two.
        Host.until(() -> map.getMarkerList().size() == 2);
        // Marker index 1 of the two remaining markers is expected to be 罗湖东门慢充站, and its card
        // opens.
        assertTrue(((MapView) map.requireView().findViewById(R.id.mMapView)).getMap().tapMarker(1));
        View card = map.requireView().findViewById(R.id.linear_station_detail);
        assertTrue(show("map card", card).startsWith("罗湖东门慢充站"));
        // only one map app is installed
        shadowOf(home.requireActivity().getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.autonavi.minimap"; }});
        card.findViewById(R.id.linear_daohang).performClick();
        Host.dialogView(R.id.text_baidu).performClick();
        // The package installed above is the only map app, so choosing text_baidu yields this
        // toast and starts nothing.
        assertEquals("未安装百度地图！", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.linear_daohang).performClick();
        Host.dialogView(R.id.text_gaode).performClick();
        Intent route = shadowOf(home.requireActivity()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route intent goes to the installed package and carries the station's coordinates in
        // its data string.
        assertTrue(route.getDataString(), route.getDataString().contains("dlat=22.548&dlon=114.118"));
    }

    @Test
    public void aChosenCityReloadsTheHomeList() {
        MainFragment home = home();
        // the current place, tapped while locating and before any fix came, is no choice yet
        CityActivity locating = Robolectric.buildActivity(CityActivity.class).create().start().postCreate(null).resume().get();
        locating.findViewById(R.id.curt_layout).performClick();
        assertFalse(locating.isFinishing());
        home.requireView().findViewById(R.id.linear_address).performClick();
        // peek leaves the intent queued for Host.follow and keeps it so that receiveResult can be
        // called with it further on.
        Intent request = shadowOf(home.requireActivity()).peekNextStartedActivity();
        CityActivity city = Host.follow(home.requireActivity(), CityActivity.class);
        View cities = city.findViewById(R.id.indexableLayout);
        Host.until(() -> Host.texts(cities).contains("广州"));
        String shown = show("city", city.getWindow().getDecorView());
        assertTrue(shown, shown.contains("热门城市 | 北京 | 广州 | 上海 | 深圳 | B | 北京 | D | 东莞 | G | 广州 | S | 上海 | 深圳 | 热门 | B | D | G | S"));
        tapText(cities, "广州");
        assertEquals("广州", Apps.city);
        // Robolectric does not hand the city screen's result back by itself, so its result code
        // and intent are passed to the home activity here.
        shadowOf(home.requireActivity()).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // After 广州 is chosen the home list reloads in a new order, with 南山 first.
        Host.until(() -> rows(list(home)).matches("(?s)\n南山.*\n福田.*\n罗湖.*"));
        assertEquals("广州", ((TextView) home.requireView().findViewById(R.id.text_city)).getText().toString());
    }

    /** The station list the station search opens for this keyword. */
    static StationListActivity search(String keyword) throws Exception {
        Host.signIn("13800138000");
        // The "type" extra of 2 makes SearchActivity open the station list for the keyword.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 2)).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
        search.findViewById(R.id.text_search).performClick();
        StationListActivity stations = Host.follow(search, StationListActivity.class);
        Host.until(() -> list(stations).getAdapter().getItemCount() > 0);
        return stations;
    }

    @Test
    public void searchListsTheStationsByKeywordSortAndLabelsInAListOrOnAMap() throws Exception {
        StationListActivity stations = search("南山");
        RecyclerView list = list(stations);
        show("stations 南山", stations.getWindow().getDecorView());
        // xBanner is visible on the search results screen.
        assertEquals(View.VISIBLE, stations.findViewById(R.id.xBanner).getVisibility());
        assertTrue(rows(list), rows(list).matches("(?s)\n南山科技园充电站[^\n]*"));
        // no keyword, most free piles first, open all day
        stations.findViewById(R.id.imageClear).performClick();
        // Clearing the keyword lists all three stations again.
        Host.until(() -> list.getAdapter().getItemCount() == 3);
        sortByFreePiles(stations.findViewById(R.id.text_type));
        Host.until(() -> rows(list).matches("(?s)\n福田.*\n南山.*\n罗湖.*"));
        tapText(stations.findViewById(R.id.recyclerLabel), "24小时");
        Host.until(() -> rows(list).matches("(?s)\n福田[^\n]*\n罗湖[^\n]*"));
        // the map, for the keyword searched
        EditText keyword = stations.findViewById(R.id.edit_search);
        keyword.setText("罗湖");
        stations.findViewById(R.id.linear_map).performClick();
        // The search runs while the map is showing, so the map must show only the 罗湖 station. The
        // check just after confirms that no second map fragment was added.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.until(() -> map(stations) != null && map(stations).getMarkerList().size() == 1);
        assertEquals(1, stations.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof StationMapFragment).count());
        assertEquals("罗湖东门慢充站", map(stations).getMarkerList().get(0).title);
        assertTrue(((MapView) map(stations).requireView().findViewById(R.id.mMapView)).getMap().tapMarker(0));
        View card = map(stations).requireView().findViewById(R.id.linear_station_detail);
        assertTrue(card.isShown() && show("map card", card).startsWith("罗湖东门慢充站"));
        // back to the list, the map goes
        stations.findViewById(R.id.linear_map).performClick();
        // Switching back to the list removes the map fragment from linearAddView.
        Host.until(() -> map(stations) == null);
        // on the map and off again before the location came: the fix goes nowhere
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        stations.findViewById(R.id.linear_map).performClick();
        // Pending transactions are run after each switch, so the map is added and removed before
        // any location fix can arrive.
        stations.getSupportFragmentManager().executePendingTransactions();
        stations.findViewById(R.id.linear_map).performClick();
        stations.getSupportFragmentManager().executePendingTransactions();
        Host.until(() -> map(stations) == null);
        // the screen turned on a map: the new map keeps the keyword
        ActivityController<StationListActivity> turning = Robolectric.buildActivity(StationListActivity.class, stations.getIntent()).setup();
        turning.get().findViewById(R.id.linear_map).performClick();
        Host.until(() -> map(turning.get()) != null && map(turning.get()).getMarkerList().size() == 1);
        turning.recreate();
        Host.until(() -> map(turning.get()) != null && map(turning.get()).getMarkerList().size() == 1);
    }

    static StationMapFragment map(StationListActivity stations) { // the newest in the container
        // findFragmentById returns the fragment most recently added to linearAddView, and it is
        // null once that fragment has been removed.
        return (StationMapFragment) stations.getSupportFragmentManager().findFragmentById(R.id.linearAddView);
    }

    @Test
    public void anEmptySearchAsksForAKeyword() throws Exception {
        StationListActivity stations = search("南山");
        EditText keyword = stations.findViewById(R.id.edit_search);
        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with an empty keyword only shows this toast.
        assertEquals("请输入充电站关键字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsTheStationItsCommentsPilesAndPrices() throws Exception {
        StationListActivity stations = search("福田");
        tapText(list(stations), "福田中心区充电站");
        StationDetailActivity detail = Host.follow(stations, StationDetailActivity.class);
        // piles and navigation, tapped before the station's details came, wait for them
        StationDetailActivity early = Robolectric.buildActivity(StationDetailActivity.class, detail.getIntent()).create().start().postCreate(null).resume().get();
        early.findViewById(R.id.text_pile_more).performClick();
        early.findViewById(R.id.linear_daohang).performClick();
        assertNull(shadowOf(early).getNextStartedActivity());
        assertNull(Host.dialogView(R.id.text_gaode));
        // A non-empty text_title marks that the details have arrived.
        Host.until(() -> ((TextView) detail.findViewById(R.id.text_title)).getText().length() > 0);
        String facts = show("detail", detail.getWindow().getDecorView());
        assertTrue(facts, facts.contains("广东省深圳市福田区福华三路88号") && facts.contains("电站优惠 | 自营 | 积分抵扣")
                && facts.contains("快充 | 2 | 共3个 | 直流:120KW | 慢充 | 0 | 共1个"));
        // navigate with the installed map app
        shadowOf(detail.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.autonavi.minimap"; }});
        detail.findViewById(R.id.linear_daohang).performClick();
        Host.dialogView(R.id.text_gaode).performClick();
        assertEquals("com.autonavi.minimap", shadowOf(detail).getNextStartedActivity().getPackage());
        // like the comment, take the station out of the collection
        detail.findViewById(R.id.relative_comment).performClick();
        RecyclerView comments = list(detail);
        // The first comment row must be 小明's, since its like count is what likes() reads.
        Host.until(() -> rows(comments).startsWith("\n小明 | 2024-05-13 19:20:00 | "));
        int likes = likes(comments); // other tests share the server and may like it too
        comments.getChildAt(0).findViewById(R.id.linear_like).performClick();
        Host.until(() -> likes(comments) == likes + 1);
        detail.findViewById(R.id.img_collect).performClick();
        ImageView collect = detail.findViewById(R.id.img_collect);
        // The collect state is read from the resource id the icon's drawable was created from.
        Host.until(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.station_collection_no);
        // piles and price periods
        detail.findViewById(R.id.text_pile_more).performClick();
        PileListActivity piles = Host.follow(detail, PileListActivity.class);
        Host.until(() -> list(piles).getAdapter().getItemCount() == 3);
        assertTrue(show("piles", list(piles)).contains("4403000101 |  复制 | 最大250A | 最大750V | 最大功率120KW | 64 | 充电中"));
        detail.findViewById(R.id.text_price_more).performClick();
        UnitPriceActivity prices = Host.follow(detail, UnitPriceActivity.class);
        Host.until(() -> list(prices).getAdapter().getItemCount() == 3);
        assertTrue(show("prices", list(prices)).contains("18:00~24:00 | 1.20000 | 元/度 | 电价0.70元/度"));
        // undo both for other tests
        comments.getChildAt(0).findViewById(R.id.linear_like).performClick();
        // Liking a second time takes the like back, which restores the count read before.
        Host.until(() -> likes(comments) == likes);
        collect.performClick();
        // Tapping again returns the station to the collection and restores station_collection_yes.
        Host.until(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.station_collection_yes);
    }
}
