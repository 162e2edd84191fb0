/*
 * Robolectric tests of the wallet and the screens around it: top-up, bill, refund, bank cards,
 * cars and coupons. Each test signs in a seeded mobile through start or Host.signIn before
 * building its screen. Screens are reached through Host.follow or through open, which checks the
 * next started intent's class before building it. count, row, text, shown and toast read lists,
 * views and the latest toast, and StubServer.start() reads and edits server records, such as a
 * top-up's pay_status or a user's balance.
 */
package com.valtavia.wxl.chargingpro.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity;
import com.valtavia.wxl.chargingpro.act.user.*;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.robolectric.shadows.ShadowDialog;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Wallet (top-up the stand-in never pays, bill, refund), bank cards, cars and coupons. */
@RunWith(RobolectricTestRunner.class)
public class WalletCardsTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    /**
     * Signs in first, so the screen's first requests already carry that user's session.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String mobile) throws Exception {
        Host.signIn(mobile);
        return Robolectric.buildActivity(screen).setup();
    }

    /**
     * If nothing was started, next is null and getComponent throws before the class check.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup();
    }

    static View row(RecyclerView rows, int position, int id) {
        Host.texts(rows.getRootView()); // lays the rows out
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why the window is walked first.
        View item = rows.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 returns the whole row rather than a child view.
        return id == 0 ? item : item.findViewById(id);
    }

    static int count(Activity a) {
        // Assumes the screen's list has the id recyclerView.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String shown(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits out wall-clock time by polling a time condition, instead of sleeping the thread.
     */
    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        Host.until(() -> System.currentTimeMillis() > end);
    }

    static WalletActivity wallet(String mobile) throws Exception {
        WalletActivity w = start(WalletActivity.class, mobile).get();
        // Ready once the amount rows exist and the balance no longer reads 0.00; a user whose real
        // balance is 0.00 would never pass this wait.
        Host.until(() -> count(w) > 0 && !text(w, R.id.text_balance).equals("0.00"));
        System.out.println("[wallet " + mobile + "] " + shown(w));
        return w;
    }

    static double balance(Activity w) {
        // parseDouble throws on any shown text that is not a number.
        return Double.parseDouble(text(w, R.id.text_balance));
    }

    static String orderId(WalletActivity w) {
        try {
            // mOrderId is private, so it is read by reflection to look the top-up up in the server
            // records.
            java.lang.reflect.Field f = WalletActivity.class.getDeclaredField("mOrderId");
            f.setAccessible(true);
            return (String) f.get(w);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTopUpStaysUnpaidUntilTheTestPaysIt() throws Exception {
        WalletActivity w = wallet("13800138000");
        double before = balance(w);
        // The amount row at index 1 fills the amount field with 100.
        row(w.findViewById(R.id.recyclerView), 1, 0).performClick(); // "100元"
        assertEquals("100", text(w, R.id.edit_money));
        w.findViewById(R.id.text_recharge).performClick();
        // the gateway takes the order, the app opens its cashier page and polls the order's status
        Host.until(() -> shadowOf(w).peekNextStartedActivity() != null);
        // A view intent, not a screen of the app: the cashier page opens outside it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(w).getNextStartedActivity().getAction());
        pass(2500);
        // After 2.5 s the top-up is still unpaid (pay_status 0), and the balance below is
        // unchanged.
        assertEquals(0, StubServer.start().topup(orderId(w)).get("pay_status").getAsInt());
        assertEquals(before, balance(w), 0.001);
        StubServer.start().topup(orderId(w)).addProperty("pay_status", 1); // the test alone pays
        // The balance must rise by exactly the top-up, for example from 200.00 to 300.00, within
        // 0.001.
        Host.until(() -> Math.abs(balance(w) - (before + 100)) < 0.001);
        assertEquals("充值成功", toast());
    }

    @Test
    public void anEmptyTopUpIsNotSent() throws Exception {
        WalletActivity w = wallet("13800138000");
        w.findViewById(R.id.text_recharge).performClick();
        assertEquals("充值金额不能为空", toast());
        type(w, R.id.edit_money, "."); // no number either
        w.findViewById(R.id.text_recharge).performClick();
        assertEquals("充值金额不能为空", toast());
    }

    @Test
    public void aCompanyUserCallsTheAdministrator() throws Exception {
        WalletActivity w = wallet("13900139000");
        // For this user the linearChong block is hidden.
        assertEquals(View.GONE, w.findViewById(R.id.linearChong).getVisibility());
        // The call permission is granted before the dial button is pressed.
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
        Host.until(() -> count(bill) > 0);
        System.out.println("[bill] " + shown(bill));
        // The bill row shows the order number followed by the signed amount.
        assertTrue(shown(bill).contains("CD202405150001 | -47.13"));
    }

    @Test
    public void anUnfinishedOrderBlocksTheRefund() throws Exception {
        WalletActivity w = wallet("13800138000"); // the seed's order 103 is unpaid
        w.findViewById(R.id.textRefund).performClick();
        // The confirm dialog appears only after the order check replies, so the wait comes before
        // the click.
        Host.until(() -> Host.dialogView(R.id.textChange) != null);
        Host.dialogView(R.id.textChange).performClick(); // "查看订单"
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    static AddRefundActivity refund() throws Exception {
        // Unlike 13800138000, this user has no unfinished order, so the refund screen opens.
        WalletActivity w = wallet("13600136000");
        w.findViewById(R.id.textRefund).performClick();
        Host.until(() -> shadowOf(w).peekNextStartedActivity() != null);
        AddRefundActivity r = Host.follow(w, AddRefundActivity.class);
        // The refund screen is ready once the bank-card section is visible.
        Host.until(() -> r.findViewById(R.id.linear_bank_yes).getVisibility() == View.VISIBLE);
        System.out.println("[refund] " + shown(r));
        return r;
    }

    @Test
    public void aRefundGoesToTheDefaultCardAndLowersTheBalance() throws Exception {
        AddRefundActivity r = refund();
        // Read from the store just before submitting; a 30 refund must leave before - 30, for
        // example 120.00 becoming 90.00.
        double before = StubServer.start().userByMobile("13600136000").get("balance").getAsDouble();
        type(r, R.id.edit_price, "30");
        r.findViewById(R.id.text_submit).performClick();
        Host.until(r::isFinishing);
        assertEquals("退款申请已提交，预计1-3个工作日到账", toast());
        assertEquals(before - 30, StubServer.start().userByMobile("13600136000").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void anEmptyOrTooLargeRefundGetsTheScreensMessage() throws Exception {
        AddRefundActivity r = refund();
        r.findViewById(R.id.text_submit).performClick();
        assertEquals("提现金额不能为空", toast());
        type(r, R.id.edit_price, "."); // no number either
        r.findViewById(R.id.text_submit).performClick();
        assertEquals("提现金额不能为空", toast());
        // 100000 is more than the balance, so the screen refuses it.
        type(r, R.id.edit_price, "100000");
        r.findViewById(R.id.text_submit).performClick();
        assertEquals("提现金额不能大于账户余额", toast());
    }

    /** The bank cards, opened from the refund screen (this user's refunds are blocked by an order). */
    static ActivityController<BankListActivity> banks() throws Exception {
        Host.signIn("13800138000");
        // The balance extra lets the refund screen be built directly, without the wallet's order
        // check.
        Intent in = new Intent().putExtra("balance", "200.00");
        AddRefundActivity refund = Robolectric.buildActivity(AddRefundActivity.class, in).setup().get();
        refund.findViewById(R.id.relative_choose_bank).performClick();
        ActivityController<BankListActivity> list = open(refund, BankListActivity.class);
        Host.until(() -> count(list.get()) > 0);
        return list;
    }

    @Test
    public void aCardIsAddedWithTheBankTypeAndRegionPickersAndDeleted() throws Exception {
        ActivityController<BankListActivity> list = banks();
        // The count before adding; the new card is expected at index before.
        int before = count(list.get());
        list.get().findViewById(R.id.text_add).performClick();
        AddBankActivity add = Host.follow(list.get(), AddBankActivity.class);
        add.findViewById(R.id.relative_choose_bank).performClick();
        Host.until(() -> Host.dialogView(R.id.textSure) != null);
        row((RecyclerView) Host.dialogView(R.id.recyclerView), 0, 0).performClick(); // 中国工商银行
        Host.dialogView(R.id.textSure).performClick();
        add.findViewById(R.id.relativeCity).performClick();
        // The picker is ready once its third wheel, options3, exists.
        Host.until(() -> Host.dialogView(com.wt.weiutils.R.id.options3) != null);
        ((ViewGroup) ((ViewGroup) Host.dialogView(com.wt.weiutils.R.id.options1)).getChildAt(0)).getChildAt(2).performClick();
        Host.dialogView(com.wt.weiutils.R.id.btnSubmit).performClick(); // a province without cities
        assertEquals("香港特别行政区", text(add, R.id.textCity));
        add.findViewById(R.id.relativeCity).performClick();
        ((ViewGroup) ((ViewGroup) Host.dialogView(com.wt.weiutils.R.id.options3)).getChildAt(0)).getChildAt(1).performClick();
        Host.dialogView(com.wt.weiutils.R.id.btnSubmit).performClick();
        type(add, R.id.edit_branch_name, "深圳科技园支行");
        type(add, R.id.edit_cardholder, "王小明");
        type(add, R.id.edit_card_number, "6222021234567654321");
        System.out.println("[add bank] " + shown(add));
        // The region is shown as province, city and district separated by spaces.
        assertTrue(shown(add).contains("中国工商银行 | 广东省 深圳市 南山区"));
        add.findViewById(R.id.text_submit).performClick();
        Host.until(add::isFinishing);
        assertEquals("保存成功", toast());

        list.pause().resume(); // back on the list, which reloads
        Host.until(() -> count(list.get()) == before + 1);
        // The list masks the card number down to its last four digits, 4321.
        assertTrue(shown(list.get()).contains("中国工商银行 | **** **** **** 4321"));
        row(list.get().findViewById(R.id.recyclerView), before, R.id.image_delete).performClick();
        Host.dialogView(R.id.textChange).performClick(); // "确定"
        // Deleting brings the count back to its value before the add.
        Host.until(() -> count(list.get()) == before);
        assertFalse(shown(list.get()).contains("4321"));
    }

    @Test
    public void aCardIsMadeDefaultAndEdited() throws Exception {
        ActivityController<BankListActivity> list = banks();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        int was = list.get().getCollectList().get(0).is_default;
        row(rows, 0, R.id.linear_default).performClick();
        // 3 - was swaps 1 and 2: a card with is_default 1 must become 2, and 2 must become 1.
        Host.until(() -> list.get().getCollectList().get(0).is_default == 3 - was);

        row(rows, 0, R.id.image_edit).performClick();
        AddBankActivity edit = Host.follow(list.get(), AddBankActivity.class);
        // The edit screen fills in the card asynchronously; the cardholder field being non-empty
        // marks it loaded.
        Host.until(() -> text(edit, R.id.edit_cardholder).length() > 0);
        type(edit, R.id.edit_branch_name, "深圳车公庙支行");
        edit.findViewById(R.id.text_submit).performClick();
        Host.until(edit::isFinishing);
        list.pause().resume();
        // After the edit, the list reloads on resume and the first card's branch name must show
        // the new value.
        Host.until(() -> list.get().getCollectList().get(0).branch_name.equals("深圳车公庙支行"));
    }

    @Test
    public void aNewCardNeedsItsBankType() throws Exception {
        AddBankActivity add = start(AddBankActivity.class, "13800138000").get();
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("请选择银行类型", toast());
        add.findViewById(R.id.relative_choose_bank).performClick();
        Host.until(() -> Host.dialogView(R.id.imageClose) != null);
        row((RecyclerView) Host.dialogView(R.id.recyclerView), 0, 0).performClick(); // closed unconfirmed
        Host.dialogView(R.id.imageClose).performClick();
        // A bank picked in the list but not confirmed still counts as no bank chosen.
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("请选择银行类型", toast());
    }

    @Test
    public void aCarIsAddedEditedAndDeleted() throws Exception {
        ActivityController<CarListActivity> list = start(CarListActivity.class, "13800138000");
        Host.until(() -> count(list.get()) > 0);
        list.get().findViewById(R.id.text_add).performClick();
        AddCarActivity add = Host.follow(list.get(), AddCarActivity.class);
        type(add, R.id.edit_number, "粤B55555");
        add.findViewById(R.id.text_submit).performClick();
        Host.until(add::isFinishing);
        assertEquals("添加成功", toast());
        list.pause().resume();
        Host.until(() -> shown(list.get()).contains("粤B55555"));

        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        // The new car is the last row; after the delete, the count returns to this index.
        int at = count(list.get()) - 1;
        row(rows, at, R.id.image_edit).performClick();
        AddCarActivity edit = Host.follow(list.get(), AddCarActivity.class);
        Host.until(() -> text(edit, R.id.edit_number).equals("粤B55555"));
        type(edit, R.id.edit_number, "粤B55556");
        edit.findViewById(R.id.text_submit).performClick();
        Host.until(edit::isFinishing);
        list.pause().resume();
        Host.until(() -> shown(list.get()).contains("粤B55556"));

        row(rows, at, R.id.image_delete).performClick();
        Host.dialogView(R.id.textChange).performClick(); // "确定"
        Host.until(() -> count(list.get()) == at);
        // The prefix 粤B5555 matches both plates that were used, so neither may remain.
        assertFalse(shown(list.get()).contains("粤B5555"));
    }

    @Test
    public void aCarNeedsItsPlate() throws Exception {
        AddCarActivity add = start(AddCarActivity.class, "13800138000").get();
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("请输入车牌号", toast());
    }

    @Test
    public void couponsAreListedByStateWithTheirRules() throws Exception {
        CouponActivity c = start(CouponActivity.class, "13800138000").get();
        // Only the unused tab's coupons show at first: the used coupon is absent until its tab is
        // chosen.
        Host.until(() -> shown(c).contains("新人服务费券"));
        assertFalse(shown(c).contains("开业纪念券"));
        ((SmartRefreshLayout) c.findViewById(R.id.refreshLayout)).autoLoadMore(); // page 2 is empty; a tab starts again at page 1
        // Waits until the most recent dialog has been dismissed before changing tabs.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        c.findViewById(R.id.linear_no_use).performClick(); // used
        Host.until(() -> shown(c).contains("开业纪念券") && !shown(c).contains("新人服务费券"));
        c.findViewById(R.id.linear_guoqi).performClick(); // expired
        Host.until(() -> shown(c).contains("春节券"));
        System.out.println("[coupons expired] " + shown(c));
        c.findViewById(R.id.text_explain).performClick();
        Host.until(() -> Host.dialogView(R.id.webView) != null);
        // The rules are checked through the shadow WebView's last loadDataWithBaseURL data, since
        // nothing is rendered.
        assertTrue(shadowOf((WebView) Host.dialogView(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("每单限用一张"));
    }
}
