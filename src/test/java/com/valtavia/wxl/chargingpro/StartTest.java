package com.valtavia.wxl.chargingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import com.valtavia.wxl.chargingpro.act.LauncherAct;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/** The start: the splash asks for the banner, counts down and opens the main screen, whose tabs load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    @Test
    public void startReachesTheMainScreenWithTheServersData() {
        LauncherAct splash = Robolectric.buildActivity(LauncherAct.class).setup().get();
        View skip = splash.findViewById(R.id.tv_skip);
        Host.until(() -> skip.getVisibility() == View.VISIBLE);
        System.out.println("[splash] " + Host.texts(splash.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity main = Host.follow(splash, MainActivity.class);
        // first run: the user accepts the agreement, then allows the location
        Host.until(() -> Host.dialogView(R.id.text_order_sure) != null);
        Host.dialogView(R.id.text_order_sure).performClick();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.btnOpenPermissions).performClick();
        RecyclerView stations = main.findViewById(R.id.recyclerView);
        Host.until(() -> stations.getAdapter().getItemCount() > 0);
        String home = Host.texts(main.getWindow().getDecorView());
        System.out.println("[main] " + home);
        assertTrue(home, home.contains("福田中心区充电站"));
    }

    @Test
    public void skipLeavesTheSplashAtOnce() {
        LauncherAct splash = Robolectric.buildActivity(LauncherAct.class).setup().get();
        View skip = splash.findViewById(R.id.tv_skip);
        Host.until(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        assertTrue(splash.isFinishing());
        Host.follow(splash, MainActivity.class);
    }

    @Test
    public void aTabClickSwitchesThePageWhichLoadsItsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.viewpager);
        main.findViewById(R.id.linear_info).performClick();
        assertEquals(1, pages.getCurrentItem());
        RecyclerView news = pages.getChildAt(1).findViewById(R.id.recyclerView);
        Host.until(() -> news.getAdapter().getItemCount() > 0);
        System.out.println("[news] " + Host.texts(pages.getChildAt(1)));
    }

    @Test
    public void signedInTheMainScreenConnectsToThePileServerWhichAnswersTheHeartbeat() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> main.getMSocket() != null && main.getMSocket().isConnected());
        // the heartbeat goes out on connect; its answer restarts the 10 s watch
        Host.until(() -> heartbeatAnswered(main));
    }

    private static boolean heartbeatAnswered(MainActivity main) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("isReceive");
            f.setAccessible(true);
            return f.getBoolean(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
