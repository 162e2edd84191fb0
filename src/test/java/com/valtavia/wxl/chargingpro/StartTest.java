/*
 * Drives the app's start under Robolectric against the servers Host starts. The splash shows its
 * skip view, and either its countdown or a skip opens MainActivity. The first-run dialogs lead to
 * the station list, a tab click loads the news list, and a signed-in main screen opens a socket
 * and gets its heartbeat answered. Host.until pumps the main looper while HTTP replies arrive on
 * OkHttp threads.
 */
package com.valtavia.wxl.chargingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import com.valtavia.wxl.chargingpro.act.LauncherAct;
import com.valtavia.wxl.chargingpro.base.Config;
import java.net.Socket;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/** The start: the splash asks for the banner, counts down and opens the main screen, whose tabs load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void servers() {
        // Runs once before the class's tests and resets the server state to its seed.
        Host.servers();
    }

    @Test
    public void startReachesTheMainScreenWithTheServersData() {
        LauncherAct splash = Robolectric.buildActivity(LauncherAct.class).setup().get();
        View skip = splash.findViewById(R.id.tv_skip);
        // Polls the main looper up to 500 times, sleeping 10 ms between polls, until the skip view
        // is visible.
        Host.until(() -> skip.getVisibility() == View.VISIBLE);
        System.out.println("[splash] " + Host.texts(splash.getWindow().getDecorView()));
        // Advances the main looper's clock by 4 seconds, so the countdown's delayed posts run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Fails unless the next activity the splash started is MainActivity.
        MainActivity main = Host.follow(splash, MainActivity.class);
        // first run: the user accepts the agreement, then allows the location
        Host.until(() -> Host.dialogView(R.id.text_order_sure) != null);
        // Waits for a showing dialog that holds the confirm view, then clicks it.
        Host.dialogView(R.id.text_order_sure).performClick();
        // Both location permissions are granted in the shadow application before the button that
        // asks for them is pressed.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.btnOpenPermissions).performClick();
        RecyclerView stations = main.findViewById(R.id.recyclerView);
        Host.until(() -> stations.getAdapter().getItemCount() > 0);
        String home = Host.texts(main.getWindow().getDecorView());
        System.out.println("[main] " + home);
        // The home text must contain this station name from the server data.
        assertTrue(home, home.contains("福田中心区充电站"));
    }

    @Test
    public void skipLeavesTheSplashAtOnce() {
        LauncherAct splash = Robolectric.buildActivity(LauncherAct.class).setup().get();
        View skip = splash.findViewById(R.id.tv_skip);
        Host.until(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        // Checked without idling the looper, so the click must finish the splash synchronously.
        assertTrue(splash.isFinishing());
        Host.follow(splash, MainActivity.class);
    }

    @Test
    public void aBannerReplyWithoutTheListOrNotJsonStillCountsDownToTheMainScreen() {
        LauncherAct splash = Robolectric.buildActivity(LauncherAct.class).setup().get();
        // the banner request answered with code 200 but no list, and with a gateway's error page
        splash.getHandler().obtainMessage(Config.Companion.getGET_BANNER_CODE(), "{\"code\":200,\"msg\":\"操作成功\"}").sendToTarget();
        splash.getHandler().obtainMessage(Config.Companion.getGET_BANNER_CODE(), "<html><body>502 Bad Gateway (error code 502)</body></html>").sendToTarget();
        View skip = splash.findViewById(R.id.tv_skip);
        Host.until(() -> skip.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Passes only if neither reply stops the countdown from opening the main screen.
        Host.follow(splash, MainActivity.class);
    }

    @Test
    public void aTabClickSwitchesThePageWhichLoadsItsList() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ViewPager pages = main.findViewById(R.id.viewpager);
        main.findViewById(R.id.linear_info).performClick();
        // The info tab is the pager's page 1.
        assertEquals(1, pages.getCurrentItem());
        // Takes the pager's second child as the page for tab 1.
        RecyclerView news = pages.getChildAt(1).findViewById(R.id.recyclerView);
        Host.until(() -> news.getAdapter().getItemCount() > 0);
        System.out.println("[news] " + Host.texts(pages.getChildAt(1)));
        // back on the tab the list loads again; the user leaves the main screen before it arrives
        main.findViewById(R.id.linear_main).performClick();
        main.findViewById(R.id.linear_info).performClick();
        // Destroys the screen while the repeated request is still in flight. The 1500 ms sleep
        // lets its reply come back, and the idle then delivers it to the closed screen, which must
        // not throw.
        screen.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInTheMainScreenConnectsToThePileServerWhichAnswersTheHeartbeat() throws Exception {
        // Stores a token, account, uid and user type, so MainActivity starts signed in.
        Host.signIn("13800138000");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Host.until(() -> main.getMSocket() != null && main.getMSocket().isConnected());
        // the heartbeat goes out on connect; its answer restarts the 10 s watch
        Host.until(() -> heartbeatAnswered(main));
        // leaving the main screen closes the connection, and no new one is opened
        Socket socket = main.getMSocket();
        // After destroy, the test waits for the socket to close. The 500 ms sleep and the idle
        // give any reconnect a chance to run, and assertSame then shows no new socket replaced it.
        screen.pause().stop().destroy();
        Host.until(socket::isClosed);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(socket, main.getMSocket());
    }

    private static boolean heartbeatAnswered(MainActivity main) {
        try {
            // Reads the private isReceive flag by reflection; true means the heartbeat got its
            // answer.
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("isReceive");
            f.setAccessible(true);
            return f.getBoolean(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
