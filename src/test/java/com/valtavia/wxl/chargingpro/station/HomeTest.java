package com.valtavia.wxl.chargingpro.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.MapView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.wxl.chargingpro.Apps;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.main.CityActivity;
import com.valtavia.wxl.chargingpro.fragment.MainFragment;
import com.valtavia.wxl.chargingpro.fragment.main.StationMapFragment;
import com.valtavia.wxl.childpro.base.Share;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home list, its map and the city choice, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    /** The home screen of a user who accepted the agreement before and allows the location. */
    static MainActivity home() {
        Share.Companion.saveFirst(RuntimeEnvironment.getApplication(), "111");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    static MainFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MainFragment) return (MainFragment) f;
        throw new AssertionError("no home fragment");
    }

    static RecyclerView list(MainActivity main) {
        return fragment(main).requireView().findViewById(R.id.recyclerView);
    }

    /** The text of each row of the list, in order. */
    static String rows(RecyclerView list) {
        Host.texts(list); // lays the rows out
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) out.append("\n  ").append(Host.texts(list.getChildAt(i)));
        return out.toString();
    }

    static void tap(RecyclerView chips, String title) {
        Host.texts(chips);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = chips.getChildAt(i).findViewById(R.id.text_type_name);
            if (chip.getText().toString().equals(title)) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + title);
    }

    @Test
    public void homeListsTheStationsNearTheLocationAndTheFiltersChangeTheQuery() {
        MainActivity main = home();
        RecyclerView list = list(main);
        String rows = rows(list);
        System.out.println("[home] " + Host.texts(fragment(main).requireView()) + rows);
        assertTrue(rows, rows.matches("(?s)\\s*福田中心区充电站.*km.*\\n\\s*罗湖东门慢充站.*\\n\\s*南山科技园充电站.*"));
        // the type filter: most free piles first
        fragment(main).requireView().findViewById(R.id.text_type).performClick();
        ViewGroup wheel = (ViewGroup) ((ViewGroup) Host.dialogView(R.id.wheelView)).getChildAt(0);
        ((TextView) wheel.getChildAt(2)).performClick();
        Host.dialogView(R.id.text_confirm_cancek).performClick();
        Host.until(() -> rows(list).contains("\n  南山科技园充电站") && rows(list).indexOf("南山") < rows(list).indexOf("罗湖"));
        assertEquals("空闲最多", ((TextView) fragment(main).requireView().findViewById(R.id.text_type)).getText().toString());
        // the label filter: fast charging only
        tap(fragment(main).requireView().findViewById(R.id.recyclerLabel), "快充");
        Host.until(() -> list.getAdapter().getItemCount() == 2);
        System.out.println("[home, 快充] " + rows(list));
        assertTrue(!rows(list).contains("罗湖"));
        // load more: the one page holds every station, so nothing is added; pulling down starts again
        SmartRefreshLayout refresh = fragment(main).requireView().findViewById(R.id.refreshLayout);
        MainFragment home = fragment(main);
        refresh.autoLoadMore();
        Host.until(() -> !home.getLoadingDialog().isShowing());
        assertEquals(2, home.getMPage());
        assertEquals(2, list.getAdapter().getItemCount());
        refresh.autoLoadMore(); // the empty page 2 said there is no more
        assertEquals(2, home.getMPage());
        refresh.autoRefresh();
        assertEquals(1, home.getMPage());
        Host.until(() -> rows(list).contains("南山科技园充电站"));
    }

    @Test
    public void declinedAgreementClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> Host.dialogView(R.id.tv_toMain) != null);
        Host.dialogView(R.id.tv_toMain).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedLocationOffersTheSettings() {
        Share.Companion.saveFirst(RuntimeEnvironment.getApplication(), "111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnOpenPermissions).performClick();
        Host.until(() -> shadowOf(main).getLastRequestedPermission() != null);
        shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        Host.until(() -> Host.dialogView(R.id.textChange) != null);
        System.out.println("[refused] " + Host.texts(Host.dialogView(R.id.textChange).getRootView()));
        assertEquals("定位失败", ((TextView) main.findViewById(R.id.text_city)).getText().toString());
        Host.dialogView(R.id.textChange).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void mapMarksEachStationAndNavigatesToTheTappedOneWithAnInstalledMapApp() {
        MainActivity main = home();
        fragment(main).requireView().findViewById(R.id.linear_map).performClick();
        Host.until(() -> fragment(main).getMStationMapFragment() != null && fragment(main).getMStationMapFragment().getMarkerList().size() == 3);
        StationMapFragment map = fragment(main).getMStationMapFragment();
        MapView mapView = map.requireView().findViewById(R.id.mMapView);
        assertTrue(mapView.getMap().tapMarker(1));
        View card = map.requireView().findViewById(R.id.linear_station_detail);
        System.out.println("[map card] " + Host.texts(card));
        assertTrue(Host.texts(card).startsWith("罗湖东门慢充站"));
        // only one map app is installed
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(main.getPackageManager()).installPackage(amap);
        card.findViewById(R.id.linear_daohang).performClick();
        Host.dialogView(R.id.text_baidu).performClick();
        assertEquals("未安装百度地图！", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.linear_daohang).performClick();
        Host.dialogView(R.id.text_gaode).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        System.out.println("[route] " + route);
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().contains("dlat=22.548&dlon=114.118"));
    }

    /** Taps the row or button that shows this text (its nearest clickable view). */
    static void tapText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("nothing to tap for " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    @Test
    public void aChosenCityReloadsTheHomeList() {
        MainActivity main = home();
        fragment(main).requireView().findViewById(R.id.linear_address).performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        CityActivity city = Host.follow(main, CityActivity.class);
        View cities = city.findViewById(R.id.indexableLayout);
        Host.until(() -> Host.texts(cities).contains("广州"));
        String shown = Host.texts(city.getWindow().getDecorView());
        System.out.println("[city] " + shown);
        assertTrue(shown, shown.contains("热门城市 | 北京 | 广州 | 上海 | 深圳 | B | 北京 | D | 东莞 | G | 广州 | S | 上海 | 深圳 | 热门 | B | D | G | S"));
        tapText(cities, "广州");
        assertTrue(city.isFinishing());
        assertEquals("广州", Apps.city);
        shadowOf(main).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        RecyclerView list = list(main);
        Host.until(() -> rows(list).contains("南山科技园充电站") && rows(list).indexOf("南山") < rows(list).indexOf("福田"));
        System.out.println("[home, 广州] " + Host.texts(fragment(main).requireView()));
        assertEquals("广州", ((TextView) fragment(main).requireView().findViewById(R.id.text_city)).getText().toString());
    }
}
