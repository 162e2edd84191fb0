/*
 * Drives the app's order list, order rating and invoice screens through real clicks, checking the
 * text that Host.texts reads back from the views. Every test signs in a phone number and opens
 * MainActivity or InvoiceListActivity. It then switches tabs, taps rows and fills forms, and
 * passes conditions to Host.until for results that arrive later. The helpers fragment and row
 * locate a fragment by its type and a list row by the text it shows. Some tests also read server
 * state directly through Host.signedPost to confirm what a submitted form stored.
 */
package com.valtavia.wxl.chargingpro.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.MainActivity;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.order.AddCommentActivity;
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity;
import com.valtavia.wxl.chargingpro.act.user.ApplyInvoiceActivity;
import com.valtavia.wxl.chargingpro.act.user.InvoiceListActivity;
import com.valtavia.wxl.chargingpro.fragment.OrderFragment;
import com.valtavia.wxl.chargingpro.fragment.UserFragment;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import com.wt.weiutils.weight.LoadingDialog;
import stubserver.StubServer;

/** The order list, rating an order, invoices. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Runs once before any test in the class, so all five tests share the servers started by
     * Host.servers and the state those servers keep.
     */
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    @Test
    public void orderListReloadsWhenThePileEndsTheChargeAndOpensAnOrder() throws Exception {
        Host.signIn("13900139000");
        // The new order's number from the response is what the later checks use to find its row in
        // the list and on the detail screen.
        String number = Host.signedPost("Order/add_order", new JSONObject().put("is_full", 1).put("power_id", 1).put("pole_id", 11)
                .put("gun_id", 111).put("car_id", 0)).getString("order_number");
        // A one-element array lets the anonymous receiver set a flag that the lambdas below read,
        // since captured locals must be effectively final.
        boolean[] loggedIn = {false};
        // The receiver is registered on the application before MainActivity is built, so a
        // "loginSocket" broadcast sent during setup is not missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                loggedIn[0] = true;
            }
        }, new IntentFilter("loginSocket"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_order).performClick();
        View orders = fragment(main, OrderFragment.class).getView();
        // The list fills in later, and row() would throw an AssertionError if it ran before the
        // order's row existed.
        Host.until(() -> Host.texts(orders).contains(number));
        assertTrue(Host.texts(orders), Host.texts(row(orders, number)).contains("充电中"));
        Host.until(() -> loggedIn[0]); // the home screen logged into the order's pile
        // The charge is ended on the server only after the login broadcast, and the test itself
        // never refreshes the list, so the row's change to 已完成 has to come from the app reacting
        // to that end.
        StubServer.start().endCharge(number);
        Host.until(() -> Host.texts(row(orders, number)).contains("已完成"));
        System.out.println("[orders] " + Host.texts(orders));
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // Clicking adapter position 0 and then expecting the detail to show number only works if
        // the order just added is listed first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        OrderDetailActivity detail = Host.follow(main, OrderDetailActivity.class);
        Host.until(() -> Host.texts(detail.getWindow().getDecorView()).contains(number));
    }

    @Test
    public void ordersByStatusWithPullToRefreshAndLoadMore() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_order).performClick();
        View orders = fragment(main, OrderFragment.class).getView();
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // Requiring more than one row before filtering makes the later drop to exactly one row a
        // visible effect of the relative_pay tab.
        Host.until(() -> list.getAdapter().getItemCount() > 1); // all orders first
        orders.findViewById(R.id.relative_pay).performClick();
        Host.until(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(Host.texts(orders).contains("CD202405200003"));
        orders.findViewById(R.id.relative_success).performClick();
        Host.until(() -> Host.texts(orders).contains("CD202405150001"));
        // The completed tab's row count is kept so that load more and refresh can each be checked
        // for leaving it unchanged.
        int done = list.getAdapter().getItemCount();
        assertFalse(Host.texts(orders).contains("待付款"));
        assertFalse(Host.texts(orders).contains("结束充电")); // no hang fee: a recycled row keeps no other order's end time
        SmartRefreshLayout refresh = orders.findViewById(R.id.refreshLayout);
        LoadingDialog loading = ((OrderFragment) fragment(main, OrderFragment.class)).getLoadingDialog();
        refresh.autoLoadMore(); // page 2 is empty: the rows stay and no more is offered
        // Load more shows the fragment's loading dialog while its request runs, so the count is
        // compared only once the dialog has closed.
        Host.until(() -> !loading.isShowing());
        assertEquals(done, list.getAdapter().getItemCount());
        refresh.autoLoadMore();
        // After the empty page no new request is made, so the dialog stays closed when load more
        // is asked for a second time.
        assertFalse(loading.isShowing());
        refresh.autoRefresh(); // page 1 again replaces the rows
        Host.until(() -> !loading.isShowing());
        assertEquals(done, list.getAdapter().getItemCount());
    }

    @Test
    public void rateACompletedOrderFromTheList() throws Exception {
        Host.signIn("13800138000");
        // The controller is kept so the test can stop MainActivity while the rating screen is in
        // front and then restart and resume it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.linear_order).performClick();
        View orders = fragment(main, OrderFragment.class).getView();
        orders.findViewById(R.id.relative_success).performClick();
        Host.until(() -> Host.texts(orders).contains("CD202405150001"));
        View row = row(orders, "CD202405150001");
        assertTrue(Host.texts(row), Host.texts(row).contains("评价"));
        row.findViewById(R.id.text_comment).performClick();
        // This walks MainActivity through pause and stop as if the rating screen covered it. The
        // check after restart and resume then needs the list to show the rating without any
        // refresh from the test.
        c.pause().stop();
        AddCommentActivity rate = Host.follow(main, AddCommentActivity.class);
        rate.findViewById(R.id.text_submit).performClick();
        // An empty comment is refused with this toast and the screen stays open, which is why the
        // second submit below has content.
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) rate.findViewById(R.id.edit_content)).setText("充电很顺利");
        rate.findViewById(R.id.text_submit).performClick();
        Host.until(rate::isFinishing);
        c.restart().resume();
        // Once the order is rated, its row no longer offers 评价.
        Host.until(() -> !Host.texts(row(orders, "CD202405150001")).contains("评价"));
    }

    @Test
    public void applyForAnInvoiceAndCorrectARefusedOne() throws Exception {
        Host.signIn("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_user).performClick();
        // The invoice list is opened through the user tab's relative_fapiao entry.
        fragment(main, UserFragment.class).getView().findViewById(R.id.relative_fapiao).performClick();
        InvoiceListActivity invoices = Host.follow(main, InvoiceListActivity.class);
        View screen = invoices.getWindow().getDecorView();
        Host.until(() -> Host.texts(screen).contains("CD202405150001"));
        System.out.println("[invoices] " + Host.texts(screen));
        row(screen, "CD202405150001").findViewById(R.id.image_check).performClick();
        invoices.findViewById(R.id.relative_not).performClick(); // the reloaded tab's rows and count start unselected
        // 共0单 confirms that the count shown for the reloaded tab has gone back to zero.
        Host.until(() -> Host.texts(screen).contains("共0单"));
        // The row is selected again on the fresh tab, because the selection made before the switch
        // was dropped.
        row(screen, "CD202405150001").findViewById(R.id.image_check).performClick();
        invoices.findViewById(R.id.text_next).performClick();
        ApplyInvoiceActivity apply = Host.follow(invoices, ApplyInvoiceActivity.class);
        apply.findViewById(R.id.text_submit).performClick();
        // Submitting with every field empty reports the company name first.
        assertEquals("请输入企业名称", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.edit_contact)).setText("鹏城科技");
        ((EditText) apply.findViewById(R.id.edit_duty_paragraph)).setText("91440300MA5YYYYYY");
        ((EditText) apply.findViewById(R.id.edit_email)).setText("finance@example.com");
        apply.findViewById(R.id.text_submit).performClick();
        Host.until(apply::isFinishing);
        invoices.findViewById(R.id.relative_center).performClick();
        // Under relative_center the submitted application shows as 审核中.
        Host.until(() -> Host.texts(screen).contains("审核中"));
        // the refused one opens with what was applied, for correcting
        row(screen, "税号有误").performClick();
        ApplyInvoiceActivity edit = Host.follow(invoices, ApplyInvoiceActivity.class);
        // The correction screen comes prefilled, so the email entered earlier appears before
        // anything is typed.
        Host.until(() -> Host.texts(edit.getWindow().getDecorView()).contains("finance@example.com"));
        System.out.println("[refused invoice] " + Host.texts(edit.getWindow().getDecorView()));
        ((EditText) edit.findViewById(R.id.edit_duty_paragraph)).setText("91440300MA5ZZZZZZ");
        edit.findViewById(R.id.text_submit).performClick();
        Host.until(edit::isFinishing);
        // The stored invoice with id 2 is read straight from the server to see what the correction
        // saved.
        JSONObject refused = Host.signedPost("Order/invoice_details", new JSONObject().put("id", 2)).getJSONObject("data");
        assertEquals("91440300MA5ZZZZZZ", refused.getString("duty_paragraph")); // the company's tax number goes with an e-invoice too
    }

    @Test
    public void aPaperInvoiceTakesItsRegionFromThePicker() throws Exception {
        Host.signIn("13800138000");
        // This screen is built directly, without going through MainActivity and the user tab.
        InvoiceListActivity invoices = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        View list = invoices.getWindow().getDecorView();
        invoices.findViewById(R.id.relative_center).performClick();
        Host.until(() -> Host.texts(list).contains("收件地区有误"));
        // The row is found by its refusal reason, 收件地区有误.
        row(list, "收件地区有误").performClick();
        ApplyInvoiceActivity edit = Host.follow(invoices, ApplyInvoiceActivity.class);
        View screen = edit.getWindow().getDecorView();
        // The prefilled region shows 南山区 before the picker changes it.
        Host.until(() -> Host.texts(screen).contains("南山区"));
        edit.findViewById(R.id.text_city).performClick();
        Host.until(() -> Host.dialogView(com.wt.weiutils.R.id.btnSubmit) != null);
        Host.dialogView(com.wt.weiutils.R.id.btnSubmit).performClick(); // the first of each wheel
        // Confirming without turning any wheel yields 广东省 深圳市 福田区, which then replaces the
        // prefilled region.
        assertTrue(Host.texts(screen), Host.texts(screen).contains("广东省 深圳市 福田区"));
        edit.findViewById(R.id.text_submit).performClick();
        Host.until(edit::isFinishing);
        JSONObject details = Host.signedPost("Order/invoice_details", new JSONObject().put("id", 3)).getJSONObject("data");
        // The stored invoice with id 3 is checked to confirm that the picked region was saved as
        // its area.
        assertEquals("广东省 深圳市 福田区", details.getString("area"));
    }

    /**
     * Returns the first of main's support fragments that is an instance of type. If none matches,
     * it throws an AssertionError naming the type, so the test fails with a readable message.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type.getSimpleName());
    }

    /** The row of the list below root that shows this text. */
    private static View row(View root, String text) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        Host.texts(list); // lays the rows out
        // Only child views the list currently has attached are searched, and the first whose text
        // contains the given text is returned. When nothing matches, the error lists every text
        // the list shows.
        for (int k = 0; k < list.getChildCount(); k++) if (Host.texts(list.getChildAt(k)).contains(text)) return list.getChildAt(k);
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

}
