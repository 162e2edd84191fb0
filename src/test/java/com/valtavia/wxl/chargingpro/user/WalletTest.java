package com.valtavia.wxl.chargingpro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity;
import com.valtavia.wxl.chargingpro.act.user.AddRefundActivity;
import com.valtavia.wxl.chargingpro.act.user.BillListActivity;
import com.valtavia.wxl.chargingpro.act.user.WalletActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.wt.weiutils.weight.LoadingDialog;
import stubserver.StubServer;

/** The wallet: balance, top-up through the payment gateway, the bill and the refund to a bank card. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    static WalletActivity wallet(String mobile) throws Exception {
        Host.signIn(mobile);
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        RecyclerView amounts = w.findViewById(R.id.recyclerView);
        Host.until(() -> amounts.getAdapter().getItemCount() > 0 && !text(w, R.id.text_balance).equals("0.00"));
        System.out.println("[wallet " + mobile + "] " + Host.texts(w.getWindow().getDecorView()));
        return w;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String orderId(WalletActivity w) {
        try {
            java.lang.reflect.Field f = WalletActivity.class.getDeclaredField("mOrderId");
            f.setAccessible(true);
            return (String) f.get(w);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean waiting() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    static double balance(WalletActivity w) {
        return Double.parseDouble(text(w, R.id.text_balance));
    }

    @Test
    public void aTopUpStaysUnpaidUntilTheTestPaysIt() throws Exception {
        WalletActivity w = wallet("13800138000");
        double before = balance(w);
        RecyclerView amounts = w.findViewById(R.id.recyclerView);
        amounts.findViewHolderForAdapterPosition(1).itemView.performClick(); // the "100元" preset
        assertEquals("100", text(w, R.id.edit_money));
        w.findViewById(R.id.text_recharge).performClick();
        // the gateway takes the order and the app opens its cashier page, then polls the order's status
        Host.until(() -> shadowOf(w).peekNextStartedActivity() != null);
        Intent page = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        System.out.println("[pay page] " + page.getData());
        String orderId = orderId(w);
        long t0 = System.currentTimeMillis();
        Host.until(() -> System.currentTimeMillis() > t0 + 2500);
        assertEquals(0, StubServer.start().topup(orderId).get("pay_status").getAsInt());
        assertEquals(before, balance(w), 0.001);

        StubServer.start().topup(orderId).addProperty("pay_status", 1); // the test alone pays
        Host.until(() -> Math.abs(balance(w) - (before + 100)) < 0.001);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeChatTopUpGoesToTheMiniProgramAndIsPolledUnpaid() throws Exception {
        Host.signIn("13800138000");
        ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity w = c.get();
        Host.until(() -> !text(w, R.id.text_balance).equals("0.00"));
        String before = text(w, R.id.text_balance);
        w.findViewById(R.id.relative_wei).performClick();
        ((EditText) w.findViewById(R.id.edit_money)).setText("50");
        w.findViewById(R.id.text_recharge).performClick();
        Host.until(() -> !orderId(w).isEmpty());
        long t0 = System.currentTimeMillis();
        Host.until(() -> System.currentTimeMillis() > t0 + 1500);
        assertEquals(1, StubServer.start().topup(orderId(w)).get("mallbook_type").getAsInt());
        assertTrue(waiting()); // still waiting for the payment
        assertEquals(before, text(w, R.id.text_balance));
        c.pause().stop().destroy(); // the helper stops polling
        Host.until(() -> System.currentTimeMillis() > t0 + 3000);
    }

    @Test
    public void anEmptyAmountIsNotSent() throws Exception {
        WalletActivity w = wallet("13800138000");
        w.findViewById(R.id.text_recharge).performClick();
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompanyUserCallsTheAdministrator() throws Exception {
        WalletActivity w = wallet("13900139000");
        assertEquals(View.GONE, w.findViewById(R.id.linearChong).getVisibility());
        shadowOf(w.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        w.findViewById(R.id.text_guan).performClick();
        Host.dialogView(R.id.textChange).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(w).getNextStartedActivity().getAction());
    }

    @Test
    public void theBillListsTheMoneyFlows() throws Exception {
        WalletActivity w = wallet("13800138000");
        w.findViewById(R.id.text_bill).performClick();
        BillListActivity bill = Host.follow(w, BillListActivity.class);
        RecyclerView rows = bill.findViewById(R.id.recyclerView);
        Host.until(() -> rows.getAdapter().getItemCount() > 0);
        String shown = Host.texts(bill.getWindow().getDecorView());
        System.out.println("[bill] " + shown);
        assertTrue(shown, shown.contains("充电消费") && shown.contains("-47.13"));
    }

    @Test
    public void anUnfinishedOrderBlocksTheRefund() throws Exception {
        WalletActivity w = wallet("13800138000"); // the seed's order 103 is unpaid
        w.findViewById(R.id.textRefund).performClick();
        Host.until(() -> Host.dialogView(R.id.textChange) != null);
        Host.dialogView(R.id.textChange).performClick(); // "查看订单"
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    static AddRefundActivity refund(String mobile) throws Exception {
        WalletActivity w = wallet(mobile);
        w.findViewById(R.id.textRefund).performClick();
        Host.until(() -> shadowOf(w).peekNextStartedActivity() != null);
        AddRefundActivity r = Host.follow(w, AddRefundActivity.class);
        Host.until(() -> r.findViewById(R.id.linear_bank_yes).getVisibility() == View.VISIBLE);
        System.out.println("[refund] " + Host.texts(r.getWindow().getDecorView()));
        return r;
    }

    @Test
    public void aRefundGoesToTheDefaultCardAndLowersTheBalance() throws Exception {
        double before = Double.parseDouble(StubServer.start().userByMobile("13600136000").get("balance").getAsString());
        AddRefundActivity r = refund("13600136000");
        ((EditText) r.findViewById(R.id.edit_price)).setText("30");
        r.findViewById(R.id.text_submit).performClick();
        Host.until(r::isFinishing);
        assertEquals("退款申请已提交，预计1-3个工作日到账", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 30, Double.parseDouble(StubServer.start().userByMobile("13600136000").get("balance").getAsString()), 0.001);
    }

    @Test
    public void anEmptyOrTooLargeRefundGetsTheScreensMessage() throws Exception {
        AddRefundActivity r = refund("13600136000");
        r.findViewById(R.id.text_submit).performClick();
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.edit_price)).setText("100000");
        r.findViewById(R.id.text_submit).performClick();
        assertEquals("提现金额不能大于账户余额", ShadowToast.getTextOfLatestToast());
    }
}
