package com.valtavia.wxl.chargingpro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.user.AddBankActivity;
import com.valtavia.wxl.chargingpro.act.user.AddCarActivity;
import com.valtavia.wxl.chargingpro.act.user.AddRefundActivity;
import com.valtavia.wxl.chargingpro.act.user.BankListActivity;
import com.valtavia.wxl.chargingpro.act.user.CarListActivity;
import com.valtavia.wxl.chargingpro.act.user.CouponActivity;
import com.valtavia.wxl.chargingpro.info.BankInfo;
import com.valtavia.wxl.chargingpro.info.CarInfo;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Bank cards (list, default, edit, delete, add with the pickers), cars and coupons. */
@RunWith(RobolectricTestRunner.class)
public class CardsCarsCouponsTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    /** Starts the screen the activity asked for and keeps its controller (to come back to it). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup();
    }

    /** The view with this id in the row at this position, or the row itself for 0 (after a layout pass). */
    static View row(RecyclerView rows, int position, int id) {
        Host.texts(rows.getRootView());
        View item = rows.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String shown(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** The refund screen (as the wallet opens it) and, from it, the bank card list. */
    static ActivityController<BankListActivity> bankList(AddRefundActivity[] refund) throws Exception {
        Host.signIn("13800138000");
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddRefundActivity.class).putExtra("balance", "200.00");
        refund[0] = Robolectric.buildActivity(AddRefundActivity.class, in).setup().get();
        refund[0].findViewById(R.id.relative_choose_bank).performClick();
        ActivityController<BankListActivity> list = open(refund[0], BankListActivity.class);
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        Host.until(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void aCardIsAddedWithTheBankTypeAndRegionPickersAndDeleted() throws Exception {
        ActivityController<BankListActivity> list = bankList(new AddRefundActivity[1]);
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        int before = rows.getAdapter().getItemCount();
        list.get().findViewById(R.id.text_add).performClick();
        AddBankActivity add = open(list.get(), AddBankActivity.class).get();
        add.findViewById(R.id.relative_choose_bank).performClick();
        Host.until(() -> Host.dialogView(R.id.textSure) != null);
        row((RecyclerView) Host.dialogView(R.id.recyclerView), 0, 0).performClick(); // 中国工商银行
        Host.dialogView(R.id.textSure).performClick();
        add.findViewById(R.id.relativeCity).performClick();
        Host.until(() -> Host.dialogView(com.wt.weiutils.R.id.options3) != null);
        ViewGroup areas = (ViewGroup) ((ViewGroup) Host.dialogView(com.wt.weiutils.R.id.options3)).getChildAt(0);
        areas.getChildAt(1).performClick(); // 广东省 深圳市 南山区
        Host.dialogView(com.wt.weiutils.R.id.btnSubmit).performClick();
        type(add, R.id.edit_branch_name, "深圳科技园支行");
        type(add, R.id.edit_cardholder, "王小明");
        type(add, R.id.edit_card_number, "6222021234567654321");
        String form = shown(add);
        System.out.println("[add bank] " + form);
        assertTrue(form, form.contains("中国工商银行") && form.contains("广东省 深圳市 南山区"));
        add.findViewById(R.id.text_submit).performClick();
        Host.until(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        list.pause().resume(); // back on the list, which reloads
        Host.until(() -> rows.getAdapter().getItemCount() == before + 1);
        int at = list.get().getCollectList().size() - 1;
        assertEquals("**** **** **** 4321", list.get().getCollectList().get(at).card_number);
        row(rows, at, R.id.image_delete).performClick();
        Host.dialogView(R.id.textChange).performClick(); // "确定"
        Host.until(() -> rows.getAdapter().getItemCount() == before);
        assertFalse(shown(list.get()).contains("4321"));
    }

    @Test
    public void aCardIsMadeDefaultEditedAndPickedForTheRefund() throws Exception {
        AddRefundActivity[] refund = new AddRefundActivity[1];
        ActivityController<BankListActivity> list = bankList(refund);
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        BankInfo card = list.get().getCollectList().get(0);
        int was = card.is_default;
        row(rows, 0, R.id.linear_default).performClick();
        Host.until(() -> list.get().getCollectList().get(0).is_default == (was == 2 ? 1 : 2));
        row(rows, 0, R.id.linear_default).performClick(); // and back
        Host.until(() -> list.get().getCollectList().get(0).is_default == was);

        row(rows, 0, R.id.image_edit).performClick();
        AddBankActivity edit = open(list.get(), AddBankActivity.class).get();
        Host.until(() -> ((EditText) edit.findViewById(R.id.edit_cardholder)).length() > 0);
        System.out.println("[edit bank] " + shown(edit));
        type(edit, R.id.edit_branch_name, "深圳车公庙支行");
        edit.findViewById(R.id.text_submit).performClick();
        Host.until(edit::isFinishing);
        list.pause().resume();
        Host.until(() -> shown(list.get()).contains(card.card_number) && list.get().getCollectList().get(0).branch_name.equals("深圳车公庙支行"));

        row(rows, 0, R.id.linear_all).performClick(); // picks the card for the refund
        assertTrue(list.get().isFinishing());
        shadowOf(refund[0]).receiveResult(new Intent(refund[0], BankListActivity.class), shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());
        assertTrue(shown(refund[0]), shown(refund[0]).contains(card.bank_name));
    }

    @Test
    public void aNewCardNeedsItsBankType() throws Exception {
        ActivityController<BankListActivity> list = bankList(new AddRefundActivity[1]);
        list.get().findViewById(R.id.text_add).performClick();
        AddBankActivity add = open(list.get(), AddBankActivity.class).get();
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("请选择银行类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCarIsAddedEditedAndDeleted() throws Exception {
        Host.signIn("13800138000");
        ActivityController<CarListActivity> list = Robolectric.buildActivity(CarListActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        Host.until(() -> rows.getAdapter().getItemCount() > 0);
        list.get().findViewById(R.id.text_add).performClick();
        AddCarActivity add = open(list.get(), AddCarActivity.class).get();
        type(add, R.id.edit_number, "粤B55555");
        add.findViewById(R.id.text_submit).performClick();
        Host.until(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        Host.until(() -> shown(list.get()).contains("粤B55555"));

        int at = rows.getAdapter().getItemCount() - 1;
        row(rows, at, R.id.image_edit).performClick();
        AddCarActivity edit = open(list.get(), AddCarActivity.class).get();
        Host.until(() -> ((EditText) edit.findViewById(R.id.edit_number)).getText().toString().equals("粤B55555"));
        type(edit, R.id.edit_number, "粤B55556");
        edit.findViewById(R.id.text_submit).performClick();
        Host.until(edit::isFinishing);
        list.pause().resume();
        Host.until(() -> shown(list.get()).contains("粤B55556"));

        int count = rows.getAdapter().getItemCount();
        row(rows, at, R.id.image_delete).performClick();
        Host.dialogView(R.id.textChange).performClick(); // "确定"
        Host.until(() -> rows.getAdapter().getItemCount() == count - 1);
        for (CarInfo car : list.get().getCollectList()) assertFalse(car.car_number.equals("粤B55556"));
    }

    @Test
    public void aCarNeedsItsPlate() throws Exception {
        Host.signIn("13800138000");
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        add.findViewById(R.id.text_submit).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponsAreListedByStateWithTheirRules() throws Exception {
        Host.signIn("13800138000");
        CouponActivity c = Robolectric.buildActivity(CouponActivity.class).setup().get();
        Host.until(() -> shown(c).contains("新人服务费券"));
        assertFalse(shown(c).contains("开业纪念券"));
        c.findViewById(R.id.linear_no_use).performClick(); // used
        Host.until(() -> shown(c).contains("开业纪念券") && !shown(c).contains("新人服务费券"));
        c.findViewById(R.id.linear_guoqi).performClick(); // expired
        Host.until(() -> shown(c).contains("春节券"));
        System.out.println("[coupons expired] " + shown(c));
        c.findViewById(R.id.text_explain).performClick();
        Host.until(() -> Host.dialogView(R.id.webView) != null);
        String rules = shadowOf((WebView) Host.dialogView(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(rules, rules.contains("每单限用一张"));
    }
}
