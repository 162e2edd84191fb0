/*
 * Drives the charging flow under Robolectric against the servers Host starts once for the class.
 * In the first test a signed-in user opens a pile's detail screen and swaps the car and the coupon
 * through list screens; those screens' results are handed back by hand, and entering an amount
 * opens the order screen. The second test creates an order with a signed post, watches the home
 * strip and the order screen move on as pile reports arrive over the main screen's socket, then
 * ends the charge and checks the unpaid state. The third checks that a user without cars is
 * offered a call.
 */
package com.valtavia.wxl.chargingpro.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.main.PileDetailActivity;
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity;
import com.valtavia.wxl.chargingpro.act.scan.ChooseCarActivity;
import com.valtavia.wxl.chargingpro.act.scan.ChooseCouponAct;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting a charge on a pile's detail screen, following and ending it on the order screen and the home strip. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * Host.servers runs once before any test in the class, so every test here talks to the same
     * servers.
     */
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    private static PileDetailActivity pile(String number) {
        // The pile is passed as the "number" extra, the same extra the scan and input screens put
        // on the intent they start.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PileDetailActivity.class).putExtra("number", number);
        PileDetailActivity pile = Robolectric.buildActivity(PileDetailActivity.class, in).setup().get();
        View bottom = pile.findViewById(R.id.linear_bottom);
        // The tests read the car text and the discount rows next, so they wait until the detail
        // screen shows its bottom bar.
        Host.until(() -> bottom.getVisibility() == View.VISIBLE);
        return pile;
    }

    /** Starts the list screen the caller asked for, taps the row (then the confirm button, if any) and hands its result back. */
    private static void choose(Activity caller, Class<? extends Activity> screen, int position, int confirm) {
        // getNextStartedActivity takes the intent off the caller's queue. The same intent object
        // both builds the chooser and is the request later passed to receiveResult.
        Intent asked = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), asked.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(screen, asked).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        // Rows are tapped only once the adapter has items, because
        // findViewHolderForAdapterPosition gives no holder for a row that was never bound.
        Host.until(() -> list.getAdapter().getItemCount() > 0);
        Host.texts(chooser.getWindow().getDecorView()); // lays the rows out
        // Positions count from zero: the car test passes 1 to pick the second car, and the coupon
        // test passes 0 to pick the first coupon.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A confirm of 0 means the row tap alone ends the chooser, as on the coupon screen.
        if (confirm != 0) chooser.findViewById(confirm).performClick();
        // The chooser must already be finishing. receiveResult then delivers its result code and
        // intent to the caller, as the platform does when a screen started for a result closes.
        assertTrue(chooser.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void pileDetailWithAnotherCarACouponAndAnAmountStartsTheOrder() throws Exception {
        Host.signIn("13800138000");
        // The signed-in user's default car must show before the car is changed, so the test waits
        // for text_car_num to fill.
        PileDetailActivity pile = pile("4403010101");
        TextView car = pile.findViewById(R.id.text_car_num);
        Host.until(() -> car.getText().length() > 0);
        System.out.println("[pile] " + Host.texts(pile.getWindow().getDecorView()));
        assertEquals("粤B12345", car.getText().toString()); // the default car

        pile.findViewById(R.id.text_add_car).performClick();
        // Row 1 of the car list is picked and confirmed with text_add, and the detail screen's car
        // text switches to that car.
        choose(pile, ChooseCarActivity.class, 1, R.id.text_add);
        assertEquals("粤BD67890", car.getText().toString());

        ViewGroup discounts = pile.findViewById(R.id.discount_layout);
        // The second child of discount_layout is the coupon row, and tapping its coupon count
        // starts the coupon screen.
        discounts.getChildAt(1).findViewById(R.id.coupon_num_layout).performClick();
        // peekNextStartedActivity leaves the intent queued, so the later choose call takes the
        // very same intent from the queue.
        ChooseCouponAct tabs = Robolectric.buildActivity(ChooseCouponAct.class, shadowOf(pile).peekNextStartedActivity()).setup().get();
        Host.until(() -> Host.texts(tabs.getWindow().getDecorView()).contains("周末充电券"));
        SmartRefreshLayout refresh = tabs.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore(); // page 2 is empty; the other tab starts at page 1
        // The test waits until the refresh layout's last child is hidden, so the load more has
        // settled before the tab is switched.
        Host.until(() -> refresh.getChildAt(refresh.getChildCount() - 1).getVisibility() == View.GONE);
        // text_no_use switches to the other tab, and the wait ends when one of that tab's coupons
        // shows.
        tabs.findViewById(R.id.text_no_use).performClick();
        Host.until(() -> Host.texts(tabs.getWindow().getDecorView()).contains("开业纪念券"));
        // The tabs activity built above is only inspected. choose builds a fresh coupon screen
        // from the queued intent, takes row 0 with no confirm button and returns its result to the
        // pile screen.
        choose(pile, ChooseCouponAct.class, 0, 0);
        discounts.getChildAt(1).performClick(); // select the coupon row
        TextView coupon = discounts.getChildAt(1).findViewById(R.id.text_title);
        assertEquals("卡券（已选卡券，最高减5.00000元）", coupon.getText().toString());

        pile.findViewById(R.id.image_check).performClick(); // charge a fixed amount
        ((EditText) pile.findViewById(R.id.edit_price)).setText("20");
        // Submitting starts the order screen only after the server answers, so the test waits
        // until an activity has been started before following it.
        pile.findViewById(R.id.text_add_order).performClick();
        Host.until(() -> shadowOf(pile).peekNextStartedActivity() != null);
        OrderDetailActivity order = Host.follow(pile, OrderDetailActivity.class);
        TextView status = order.findViewById(R.id.text_order_status);
        Host.until(() -> status.getText().length() > 0);
        String shown = Host.texts(order.getWindow().getDecorView());
        System.out.println("[order] " + shown);
        // The order must show the charging status, the station and the car chosen earlier, which
        // shows the chosen car was carried into the order.
        assertTrue(shown, shown.contains("充电中") && shown.contains("南山科技园充电站") && shown.contains("粤BD67890"));
    }


    @Test
    public void homeStripAndOrderScreenFollowTheChargeOverThePileSocketAndEndIt() throws Exception {
        Host.signIn("13900139000");
        // a charge the user started on pile 44030001, gun 01
        int id = Host.signedPost("Order/add_order", new JSONObject().put("is_full", 1).put("power_id", 1).put("pole_id", 11)
                .put("gun_id", 111).put("car_id", 0)).getInt("data");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View strip = main.findViewById(R.id.relative_power);
        // The test also waits for a connected socket, because every later pile report reaches both
        // screens over main's socket.
        Host.until(() -> strip.getVisibility() == View.VISIBLE && main.getMSocket() != null && main.getMSocket().isConnected());
        System.out.println("[strip] " + Host.texts(strip));
        assertTrue(Host.texts(strip).contains("充电中"));

        strip.performClick();
        // Tapping the strip opens the order screen for that order.
        OrderDetailActivity order = Host.follow(main, OrderDetailActivity.class);
        // the order screen has the pile start the charge; the pile's answer and report reach it over the socket
        Host.until(() -> {
            try {
                // order_status 2 is the server's state once the pile has started. The JSON calls
                // throw checked exceptions, which the condition cannot throw, so they are rethrown
                // as an AssertionError that fails the test.
                return Host.signedPost("Order/order_details", new JSONObject().put("id", id)).getJSONObject("data").getInt("order_status") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // while it charges the pile goes on reporting: each report moves time, amount and degree on, here and on the strip
        // (the start's own reply and report move them on once at most, so three moves take two more reports)
        List<TextView> moving = Arrays.<TextView>asList(order.findViewById(R.id.text_duration),
                order.findViewById(R.id.textExpectedPrice), main.findViewById(R.id.text_power2));
        for (int report = 0; report < 3; report++) {
            // The three texts are snapshotted before each wait, and the wait ends only when every
            // one differs from its snapshot. For example, the duration, the expected price and the
            // strip's degree must all change before the loop goes on.
            List<String> was = moving.stream().map(v -> v.getText().toString()).collect(Collectors.toList());
            Host.until(() -> IntStream.range(0, was.size()).noneMatch(k -> moving.get(k).getText().toString().equals(was.get(k))));
            System.out.println("[order] " + Host.texts(order.getWindow().getDecorView()) + " [strip] " + Host.texts(strip));
        }
        // Ending the charge makes the pile send an answer and then an end report.
        order.findViewById(R.id.text_end_charge).performClick();
        // the pile's answer and its end report come 200 ms apart, both before the main looper runs again
        shadowOf(Looper.getMainLooper()).idle();
        // The one-second sleep is far longer than the 200 ms gap between the two messages.
        Thread.sleep(1000);
        TextView status = order.findViewById(R.id.text_order_status);
        Host.until(() -> "待付款".equals(status.getText().toString()));
        // Besides the screen change, the app must send an "endCharge" broadcast.
        Host.until(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "endCharge".equals(i.getAction())));
        String shown = Host.texts(order.getWindow().getDecorView());
        System.out.println("[order] " + shown);
        // Once ended, the order shows the paid-amount line and the end button is gone.
        assertTrue(shown, shown.contains("实付金额：") && order.findViewById(R.id.text_end_charge).getVisibility() == View.GONE);
        // the pile's end report reloads the home strip
        Host.until(() -> Host.texts(strip).contains("去支付"));
        System.out.println("[strip] " + Host.texts(strip));
    }

    @Test
    public void companyUserWithoutCarsIsOfferedACallToTheCompany() throws Exception {
        // the dialog's confirm button is textChange
        Host.signIn("13900139000");
        // This pile number is used for the company user, who has no cars.
        PileDetailActivity pile = pile("4403020101");
        pile.findViewById(R.id.text_add_car).performClick();
        Host.until(() -> Host.dialogView(R.id.textChange) != null);
        assertEquals("请联系管理员为您添加车辆", ((TextView) Host.dialogView(R.id.textContent)).getText().toString());
        // The permission is granted before the tap, so the tap leads to the dial intent asserted
        // below.
        shadowOf(pile.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Host.dialogView(R.id.textChange).performClick();
        Intent dial = shadowOf(pile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the company's number as a tel: URI.
        assertEquals("tel:0755-88881234", dial.getDataString());
    }
}
