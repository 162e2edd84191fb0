/*
 * Shows one charging terminal, found by the "number" extra, and lets the user start a charging
 * order on it. initData sends two requests, one for the car list and one for the terminal detail.
 * Both replies come back through handler, which parses them into mDetailsInfo, fills the views and
 * builds the discount choices; the scroll area and the bottom bar stay hidden until the detail
 * reply succeeds. The discount list is kept as JSON inside mDataObj, so taps on entries, coupon
 * picks returned from ChooseCouponAct and the order submission all read and write the same
 * objects. The start button runs its checks in a fixed order (terminal status, car, account scope,
 * balance, amount, discount) before submitOrderAction posts the order, and the order reply opens
 * the order detail screen.
 */
package com.valtavia.wxl.chargingpro.act.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.login.PhoneOneActivity
import com.valtavia.wxl.chargingpro.act.login.WebViewActivity
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity
import com.valtavia.wxl.chargingpro.act.scan.ChooseCarActivity
import com.valtavia.wxl.chargingpro.act.scan.ChooseCouponAct
import com.valtavia.wxl.chargingpro.act.scan.InputNumberActivity
import com.valtavia.wxl.chargingpro.act.scan.ScanActivity
import com.valtavia.wxl.chargingpro.act.user.AddCarActivity
import com.valtavia.wxl.chargingpro.act.user.WalletActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.valtavia.wxl.chargingpro.info.PileDetailInfo
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.HHLog
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.HeavyTextView
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONArray
import org.json.JSONObject

/**
 * The suppression covers the many concatenated and templated strings passed to setText throughout
 * the class.
 */
@SuppressLint("SetTextI18n")
class PileDetailActivity : ProActivity() {
    /**
     * Assigned only by a successful detail reply in handler. Every listener that reads it assumes
     * that reply has already arrived, because a lateinit property throws if it is read before
     * assignment.
     */
    lateinit var mDetailsInfo: PileDetailInfo
    /**
     * Holds the raw "data" object of the detail reply, stored by setDiscountInfo. That method then
     * adds discount arrays, titles and isSelect flags to it, so it carries screen state beyond
     * what the server sent.
     */
    private lateinit var mDataObj: JSONObject
    /**
     * 1 charges to full. 2 takes a fixed amount from edit_price, which submitOrderAction sends as
     * recharge_price. The value is toggled by image_check.
     */
    var is_full = 1
    /**
     * Becomes true once the car list holds at least one car, or once a chooser returns a car. It
     * decides whether text_add_car opens the chooser or the add-car screen.
     */
    private var isCar = false
    /**
     * Id of the chosen car. 0 means no car is chosen, and the start button refuses to submit in
     * that case.
     */
    private var mCarId = 0
    /**
     * Checked before the dialer is opened from showCallCompanyDialog.
     */
    private val permissionsGroups = arrayOf(Manifest.permission.CALL_PHONE)
    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("开启充电")
        // The content and the bottom bar stay hidden until handler has filled them from the detail
        // reply, so no partly filled screen can be tapped.
        findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linear_bottom).visibility = View.GONE

//      隐藏挂枪费
        findViewById<MediumTextView>(R.id.text_gua_title).visibility = View.GONE
        findViewById<LinearLayout>(R.id.gua_layout).visibility = View.GONE
//      隐藏车类型
        findViewById<MediumTextView>(R.id.text_car_name).visibility = View.GONE
    }

    /**
     * Both requests are sent at once and may reply in either order. handler deals with each reply
     * on its own.
     */
    override fun initData() {
        loadDefaultCarListAction()
        loadDetailsAction()
    }

    override fun initListener() {
        // Copies the terminal number joined with the gun number, the same string shown in
        // text_number_zhong.
        findViewById<LinearLayout>(R.id.linear_copy).setOnClickListener {
            val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip =
                ClipData.newPlainText("text", mDetailsInfo.info.number + mDetailsInfo.info.gun_number)
            cm.setPrimaryClip(clip)
            showToastShort("终端编码已复制")
        }
        // 添加/更换车辆
        findViewById<MediumTextView>(R.id.text_add_car).setOnClickListener {
            // Both branches use request code 9999, and onActivityResult accepts the returned car
            // only when the result code is also 9999. The chooser gets the current carId so it can
            // show which car is selected.
            if (isCar) {
                val intent = Intent(this, ChooseCarActivity::class.java)
                intent.putExtra("carId", mCarId)
                startActivityForResult(intent, 9999)
            } else {
                // With no cars, user type 2 is sent to the contact dialog instead of the add
                // screen. Every other type opens AddCarActivity.
                if (Share.getUserType(this) == 2) {
                    showCallCompanyDialog("请联系管理员为您添加车辆")
                } else {
                    startActivityForResult(
                        Intent(this, AddCarActivity::class.java),
                        9999
                    )
                }
            }
        }
        // 充值
        findViewById<MediumTextView>(R.id.text_recharge).setOnClickListener {
            // Only user type 1 can open the wallet. All other types get the contact dialog.
            if (Share.getUserType(this) == 1) {
                onIntent(WalletActivity::class.java)
            } else {
                showCallCompanyDialog("请联系管理员为您充值")
            }
        }
        // Keeps the amount in money form. Each rewrite calls setText from inside onTextChanged,
        // which runs the watcher again; the rewritten text passes every check, so the repeat run
        // ends without changing anything.
        findViewById<MediumEditView>(R.id.edit_price).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val string = s.toString()
                // A leading zero may only be followed by a decimal point. Typing "05" is cut back
                // to "0" with the cursor at 1, while "0.5" passes on to the later checks.
                if (string.startsWith("0")) {
                    if (string.trim().length > 1) {
                        if (string.substring(1, 2) != ".") {
                            findViewById<MediumEditView>(R.id.edit_price).setText(s!!.subSequence(0, 1))
                            findViewById<MediumEditView>(R.id.edit_price).setSelection(1)
                            return
                        }
                    }
                }
                // 判断第一个是不是“.”,如果是，就自动补0
                if (string.startsWith(".")) {
                    // setText replaces the whole field, so the cursor is placed at index 2, after
                    // "0.".
                    findViewById<MediumEditView>(R.id.edit_price).setText("0.")
                    findViewById<MediumEditView>(R.id.edit_price).setSelection(2)
                    return
                }

                // 如果输入内容中不包含“.”,就不执行下面代码
                if (!string.contains(".")) {
                    return
                }
                // 判断小数点后面有几个数字，如果超过两位，就截取掉了
                if (s!!.length - 1 - string.indexOf(".") > 2) {
                    val sequence =
                        s.toString().subSequence(0, string.indexOf(".") + 2 + 1)
                    findViewById<MediumEditView>(R.id.edit_price).setText(sequence)
                    findViewById<MediumEditView>(R.id.edit_price).setSelection(sequence.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Switches between charging to full and charging a fixed amount. The field is cleared on
        // every switch, so an old amount is never sent after switching back.
        findViewById<ImageView>(R.id.image_check).setOnClickListener {
            if (is_full == 1) {
                is_full = 2
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.full_not)
                findViewById<LinearLayout>(R.id.linear_balance).visibility = View.VISIBLE
            } else {
                is_full = 1
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.full_check)
                findViewById<LinearLayout>(R.id.linear_balance).visibility = View.GONE
            }
            findViewById<MediumEditView>(R.id.edit_price).setText("")
        }
        // 更多
        findViewById<MediumTextView>(R.id.text_price_more).setOnClickListener {
            // Opens UnitPriceActivity with the power_info id read from the raw detail data, so
            // this tap needs the detail reply to have arrived.
            val id = mDataObj.optJSONObject("power_info").optInt("id")
            val intent = Intent(this, UnitPriceActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }

        // The checks run in the order below. Each failing check shows a message or dialog and
        // returns before submitOrderAction is reached.
        findViewById<MediumTextView>(R.id.text_add_order).setOnClickListener {
            // Status 0 returns silently; showStatusViews also disables the button for it. For 2,
            // 3, 4, 5 and 10 the button reads "choose another pile", so a tap sends the user back
            // to the list.
            when (mDetailsInfo.info.status) {
                0 -> {
                    return@setOnClickListener
                }
                2, 3, 4, 5, 10 -> {
                    // Any open PileListActivity is closed first, so the new one, started with this
                    // station's power_id and its slow and fast counts, is the only copy. This
                    // screen then finishes.
                    AppManager.getInstance().finishActivity(PileListActivity::class.java)
                    val intent = Intent(this, PileListActivity::class.java)
                    intent.putExtra("power_id", mDetailsInfo.info.power_id)
                    intent.putExtra("slow", mDetailsInfo.power_info.slow_charge_all_num)
                    intent.putExtra("fast", mDetailsInfo.power_info.fast_charging_all_num)
                    startActivity(intent)
                    finish()
                    return@setOnClickListener
                }
                else -> {}
            }
            // With no car chosen, a type 2 user who has no cars is sent to the contact dialog,
            // because that user cannot add a car. Everyone else is told to pick a car.
            if (mCarId == 0) {
                if (Share.getUserType(this) == 2) {
                    if (isCar) {
                        showToastShort("请选择车辆")
                    } else {
                        showCallCompanyDialog("请联系管理员为您添加车辆")
                    }
                } else {
                    showToastShort("请选择车辆")
                }
                return@setOnClickListener
            }
            // For accounts whose user_type is not 1, an empty source_name on the station stops
            // charging here. The dialog then offers to switch accounts through PhoneOneActivity.
            if (mDetailsInfo.userinfo.user_type != 1) {
                val sourceName = mDetailsInfo.power_info.getSource_name()
                if (sourceName.length == 0) {
                    val pileDialog = TipsDialog(this,
                        object : TipsDialog.OnClick {
                            override fun click(view: View?) {
                                if (view!!.id == R.id.textChange) {
                                    startActivity(
                                        Intent(
                                            this@PileDetailActivity,
                                            PhoneOneActivity::class.java
                                        )
                                    )
                                }
                            }
                        })
                    pileDialog.show()
                    pileDialog.setTips("您的账户仅限指定场站充电，才能享受特优价格。在非指定场站充电需切换个人账户才能充电。")
                    pileDialog.setSure("切换账号")
                    pileDialog.setCancel("取消")
                    return@setOnClickListener
                }
            }
            // The balance counts as too low when it is zero or less, or below the start price. For
            // example, a balance of 5 with a start price of 10 stops here, while 10 against 10
            // passes.
            val balanceTooLow =
                if (mDetailsInfo.userinfo.getBalance() <= 0 || mDetailsInfo.userinfo.getBalance() < mDetailsInfo.userinfo.getStartPrice()
                ) {
                    // 余额不足，不能充电
                    true
                } else {
                    // 余额充足，执行充电操作
                    false
                }
            if (balanceTooLow) {
                // Type 1 users are offered the wallet to top up. Every other type is asked to
                // contact the company.
                if (mDetailsInfo.userinfo.user_type == 1) {
                    val pileDialog = TipsDialog(this,
                        object : TipsDialog.OnClick {
                            override fun click(view: View?) {
                                if (view!!.id == R.id.textChange) {
                                    onIntent(WalletActivity::class.java)
                                }
                            }
                        })
                    pileDialog.show()
                    pileDialog.setTips("您的余额不足，请充值后再来充电")
                    pileDialog.setSure("去充值")
                    pileDialog.setCancel("取消")
                } else {
                    showCallCompanyDialog("账户余额不足，请联系管理员为您充值")
                }
                return@setOnClickListener
            }
            // 不是充满状态
            if (is_full == 2) {
                if (getRechargePriceText().isEmpty()) {
                    showToastShort("请输入充电金额")
                    return@setOnClickListener
                } else {
                    if (getRechargePriceText().toDouble() > mDetailsInfo.userinfo.getBalance()) {
                        showToastShort("充电金额不能大于余额")
                        return@setOnClickListener
                    }
                }
            }
            // The selected entry maps to discounts_type. An activity entry (1) sends its id, an
            // entry of type 3 sends no id, and a coupon entry (2) needs a coupon already picked.
            // When nothing is selected, -1 is sent, so no discount fields are added.
            val selectObj = getSelectDiscountInfo()
            if (selectObj != null) {
                when (selectObj.optInt("type")) {
                    1, 3 -> {
                        if (selectObj.optInt("type") == 1) {
                            val activity_id = selectObj.optString("id")
                            submitOrderAction(1, activity_id)
                        } else {
                            submitOrderAction(3, "")
                        }
                    }
                    2 -> {
                        // A type 2 entry carries couponObj only after onActivityResult has stored
                        // the coupon picked in ChooseCouponAct.
                        if (!selectObj.has("couponObj")) {
                            showToastShort("请选择优惠券")
                            return@setOnClickListener
                        } else {
                            val coupon_id = selectObj.optJSONObject("couponObj").optString("id")
                            submitOrderAction(2, coupon_id)
                        }
                    }
                }
            } else {
                submitOrderAction(-1, "")
            }
        }
    }

    /**
     * Shared dialog for accounts that must go through their company. A tap on textChange dials the
     * company if the phone permission is held; otherwise it requests the permission, and onDenied
     * handles a refusal.
     */
    private fun showCallCompanyDialog(tips: String) {
        val pileDialog =
            TipsDialog(this,
                object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.textChange) {
                            if (isHasPermissions(permissionsGroups)) {
                                onCallPhone()
                            } else {
                                hasRequestPermissions(permissionsGroups)
                            }
                        }
                    }
                })
        pileDialog.show()
        pileDialog.setTips(tips)
        pileDialog.setSure("立即联系")
        pileDialog.setCancel("取消")
    }

    private fun onCallPhone() {
        // The number comes from userinfo.company_info.mobile in the raw detail data, so this needs
        // the detail reply. ACTION_DIAL opens the dialer with the number filled in; the user still
        // places the call.
        val phone = mDataObj.optJSONObject("userinfo").optJSONObject("company_info")
            .optString("mobile")
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        super.onGranted(permissions, all)
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // After a refusal, this dialog offers a jump to the app's settings page through
        // PermissionPageManagement.
        super.onDenied(permissions, never)
        val pileDialog =
            TipsDialog(this,
                object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.textChange) {
                            PermissionPageManagement.goToSetting(this@PileDetailActivity)
                        }
                    }
                })
        pileDialog.show()
        pileDialog.setTitle("温馨提示")
        pileDialog.setTips("请在设置-应用-充电桩-权限管理中开启电话权限，否则可能会影响功能体验")
        pileDialog.setSure("去设置")
        pileDialog.setCancel("取消")
    }

    private fun showType(showArray: ArrayList<String>) {
        // Tags appear only for user type 1, and an empty list hides both the title and the flex
        // area. removeAllViews runs first, so a refresh does not add the tags twice.
        if (mDetailsInfo.userinfo.user_type == 1) {
            if (showArray.size == 0) {
                findViewById<MediumTextView>(R.id.text_station_discount).visibility = View.GONE
                findViewById<FlexboxLayout>(R.id.flex_type).visibility = View.GONE
            } else {
                findViewById<MediumTextView>(R.id.text_station_discount).visibility = View.VISIBLE
                findViewById<FlexboxLayout>(R.id.flex_type).visibility = View.VISIBLE
                findViewById<FlexboxLayout>(R.id.flex_type).removeAllViews();
                // 可用折扣
                for (index in 0 until showArray.size) {
                    val view =
                        LayoutInflater.from(this).inflate(R.layout.item_discount, null)
                    view.findViewById<TextView>(R.id.textViewXinYue).text = showArray[index]
                    findViewById<FlexboxLayout>(R.id.flex_type).addView(view)
                }
            }
        } else {
            findViewById<MediumTextView>(R.id.text_station_discount).visibility = View.GONE
            findViewById<FlexboxLayout>(R.id.flex_type).visibility = View.GONE
        }
    }

    /**
     * Reads the same list that setDiscountInfo built: activity_info when it is non-empty,
     * otherwise discountArray. Returns the first entry flagged isSelect, or null when none is.
     * setDiscountViews keeps at most one entry flagged.
     */
    private fun getSelectDiscountInfo(): JSONObject? {
        if (mDataObj.optJSONArray("activity_info") != null && mDataObj.optJSONArray("activity_info")
                .length() > 0
        ) {
            val jsArray = mDataObj.optJSONArray("activity_info")
            val jsLen = jsArray.length()
            for (i in 0 until jsLen) {
                val jsObj = jsArray.optJSONObject(i)
                if (jsObj.optBoolean("isSelect")) {
                    return jsObj
                }
            }
        } else if (mDataObj.has("discountArray")) {
            val jsArray = mDataObj.optJSONArray("discountArray")
            val jsLen = jsArray.length()
            for (i in 0 until jsLen) {
                val jsObj = jsArray.optJSONObject(i)
                if (jsObj.optBoolean("isSelect")) {
                    return jsObj
                }
            }
        }
        return null
    }

    private fun setDiscountInfo(jsObj: JSONObject) {
        // Stores the raw data, then builds the discount list from it. For user types other than 1
        // the block is hidden and no entries are shown, so none can be selected on this screen.
        this.mDataObj = jsObj
        findViewById<LinearLayout>(R.id.discount_layout).removeAllViews()
        // 权益
        if (mDetailsInfo.userinfo.user_type == 1) {
            findViewById<LinearLayout>(R.id.discount_layout).visibility = View.VISIBLE
            // 显示权益明细
            if (mDataObj.optJSONArray("activity_info") != null && mDataObj.optJSONArray("activity_info")
                    .length() > 0
            ) {
                // Each activity entry is reset in place to type 1, unselected, with the title
                // "name（remark）". This runs on every call, so a refresh clears an earlier
                // selection in this list.
                val jsArray = mDataObj.optJSONArray("activity_info")
                val jsLen = jsArray.length()
                for (i in 0 until jsLen) {
                    val jsObj = jsArray.optJSONObject(i)
                    jsObj.put("type", 1)
                    jsObj.put("isSelect", false)
                    jsObj.put(
                        "title",
                        jsObj.optString("name") + "（" + jsObj.optString("remark") + "）"
                    )
                }
                setDiscountViews(jsArray)
            } else {
                // discountArray is built only once. Later calls, such as the one after a coupon
                // pick, reuse the existing array, so its selection and couponObj are kept. A type
                // 3 entry is added only when the userinfo remark is non-empty; otherwise the array
                // is empty and nothing is shown.
                if (!mDataObj.has("discountArray")) {
                    val newJsArray = JSONArray()
                    val remark = mDataObj.optJSONObject("userinfo").optString("remark")
                    if (remark != null && remark.isNotEmpty()) {
                        val jsObj = JSONObject()
                        jsObj.put("type", 3)
                        jsObj.put("isSelect", false)
                        jsObj.put("title", "积分等级折扣（$remark）")
                        newJsArray.put(jsObj)
                    }
                    mDataObj.put("discountArray", newJsArray)
                }
                val jsArray = mDataObj.optJSONArray("discountArray")
                setDiscountViews(jsArray)
            }
        } else {
            findViewById<LinearLayout>(R.id.discount_layout).visibility = View.GONE
        }
    }

    private fun setDiscountViews(jsArray: JSONArray) {
        // Redraws every entry from the JSON. Each tap changes the flags and calls this method
        // again, so the JSON objects are the only record of which entry is selected.
        findViewById<LinearLayout>(R.id.discount_layout).removeAllViews()
        val jsLen = jsArray.length()
        if (jsLen > 0) {
            for (i in 0 until jsLen) {
                val jsObj = jsArray.optJSONObject(i)
                val itemView =
                    LayoutInflater.from(this).inflate(R.layout.item_pile_discount, null)
                itemView.findViewById<MediumTextView>(R.id.text_title)
                    .text = jsObj.optString("title")
                // Only coupon entries (type 2) show the coupon count row, filled from "num".
                if (jsObj.optInt("type") == 2) {
                    itemView.findViewById<LinearLayout>(R.id.coupon_num_layout).visibility =
                        View.VISIBLE
                    itemView.findViewById<BoldTextView>(R.id.text_coupon_num)
                        .text = jsObj.optString("num")
                } else {
                    itemView.findViewById<LinearLayout>(R.id.coupon_num_layout).visibility =
                        View.GONE
                }
                val jsIsSelect = jsObj.optBoolean("isSelect", false)
                if (jsIsSelect) {
                    itemView.findViewById<ImageView>(R.id.img_check)
                        .setImageResource(R.drawable.discount)
                } else {
                    itemView.findViewById<ImageView>(R.id.img_check)
                        .setImageResource(R.drawable.discount_not)
                }
                val jsPos = i
                // A tap flips the tapped entry and clears all others. With three entries and none
                // selected, tapping the second selects only it; tapping it again leaves none
                // selected. A type 2 entry whose num is 0 or less cannot be selected.
                itemView.setOnClickListener {
                    if (jsObj.optInt("type") == 2 && jsObj.optInt("num") <= 0) {
                        showToastShort("您没有可用优惠券，请选择其他折扣")
                    } else {
                        val jsLen = jsArray.length()
                        for (i in 0 until jsLen) {
                            val jsObj1 = jsArray.optJSONObject(i)
                            if (jsPos == i) {
                                //若本身选中，则设为不选中
                                jsObj1.put("isSelect", !jsIsSelect)
                            } else {
                                jsObj1.put("isSelect", false)
                            }
                        }
                        setDiscountViews(jsArray)
                    }
                }
                // The count row opens ChooseCouponAct under request code 8888. onActivityResult
                // stores the picked coupon when the result code is 7777.
                itemView.findViewById<LinearLayout>(R.id.coupon_num_layout)
                    .setOnClickListener {
                        if (jsObj.optInt("num") <= 0) {
                            showToastShort("您没有可用优惠券，请选择其他折扣")
                        } else {
                            val intent = Intent(this, ChooseCouponAct::class.java)
                            // The extra orderId carries the power_info id.
                            intent.putExtra(
                                "orderId",
                                mDataObj.optJSONObject("power_info").optString("id")
                            )
                            startActivityForResult(intent, 8888)
                        }
                    }
                findViewById<LinearLayout>(R.id.discount_layout).addView(itemView)
            }
        }
    }

    // 获取
    private fun getNumber(): String {
        // The string template turns a missing extra into the text "null", and that text is then
        // sent as the terminal number.
        return "${intent.getStringExtra("number")}"
    }

    private fun getRechargePriceText(): String {
        // Current text of the amount field, which may be empty.
        return "${findViewById<MediumEditView>(R.id.edit_price).text}"
    }

    /**
     * 网络请求
     */
    // 获取车辆
    private fun loadDefaultCarListAction() {
        // The reply arrives in handler under CAR_LIST_CODE and picks the default car.
        val jsObj = JSONObject()
        jsObj.put("token", Share.getToken(this))
        jsObj.put("uid", Share.getUid(this))
        HttpUtil.getInstance().postJson(
            Config.CAR_LIST_URL,
            jsObj.toString(),
            Config.CAR_LIST_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    // 获取电桩详情
    private fun loadDetailsAction() {
        // Looks up the terminal by its number. The refresh link in the tips text sends this
        // request again.
        val jsObj = JSONObject()
        jsObj.put("token", Share.getToken(this))
        jsObj.put("uid", Share.getUid(this))
        jsObj.put("number", getNumber())
        HttpUtil.getInstance().postJson(
            Config.PILE_DETAIL_URL,
            jsObj.toString(),
            Config.PILE_DETAIL_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    // 提交订单
    private fun submitOrderAction(type: Int, discounts_id: String) {
        // The body always holds is_full, the station, pole and gun ids from the detail reply, and
        // the car id. recharge_price is added only in fixed-amount mode. discounts_type is added
        // only when type is not -1, and discounts_id only when it is non-empty, so type 3 sends
        // the type alone.
        val jsObj = JSONObject()
        jsObj.put("token", Share.getToken(this))
        jsObj.put("uid", Share.getUid(this))
        jsObj.put("is_full", is_full)
        if (is_full == 2) {
            jsObj.put("recharge_price", getRechargePriceText())
        }
        jsObj.put("power_id", mDetailsInfo.info.power_id)
        jsObj.put("pole_id", mDetailsInfo.info.id)
        jsObj.put("gun_id", mDetailsInfo.info.gun_id)
        jsObj.put("car_id", mCarId)
        if (type != -1) {
            jsObj.put("discounts_type", type)
            if (discounts_id.isNotEmpty()) {
                jsObj.put("discounts_id", discounts_id)
            }
        }
        HttpUtil.getInstance().postJson(
            Config.CREAT_ORDER_URL,
            jsObj.toString(),
            Config.CREAT_ORDER_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    // 显示状态icon
    private fun showStatusIcon() {
        // Statuses 0, 1, 4, 5 and 10 show image_icon; 2 and 3 show linear_status with a text and a
        // number. handler hides both before calling this, so only one is visible, and any other
        // status leaves both hidden.
        when (mDetailsInfo.info.status) {
            0 -> {
                // 未插枪
                findViewById<ImageView>(R.id.image_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.pile_kong)
            }
            1 -> {
                // 已插枪
                findViewById<ImageView>(R.id.image_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.pile_cha)
            }
            2 -> {
                // 充电中
                findViewById<LinearLayout>(R.id.linear_status).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_status).text = "充电中"
                findViewById<HeavyTextView>(R.id.text_speed).text = mDetailsInfo.info.getSoc()
            }
            3 -> {
                // 已充满
                findViewById<LinearLayout>(R.id.linear_status).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_status).text = "已充满"
                findViewById<HeavyTextView>(R.id.text_speed).text = "100"
            }
            4 -> {
                // 已预约
                findViewById<ImageView>(R.id.image_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.pile_yuyue)
            }
            5 -> {
                // 故障
                findViewById<ImageView>(R.id.image_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.pile_gu)
            }
            10 -> {
                // 离线
                findViewById<ImageView>(R.id.image_icon).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_icon).setImageResource(R.drawable.pile_li)
            }
        }
    }

    private fun showStatusViews() {
        // 提示
        showTipsByStatus()
        // Sets the start button per status. 0 is disabled and grey, 1 is enabled and green, and
        // the other listed statuses are enabled but grey; their tap leads back to the list, as
        // handled in the text_add_order listener.
        when (mDetailsInfo.info.status) {
            0 -> {
                findViewById<MediumTextView>(R.id.text_add_order).isEnabled = false
                findViewById<MediumTextView>(R.id.text_add_order).text = "已插枪，开启充电"
                findViewById<MediumTextView>(R.id.text_add_order).setBackgroundResource(
                    R.drawable.btn_dcdcdc_11
                )
            }
            1 -> {
                findViewById<MediumTextView>(R.id.text_add_order).isEnabled = true
                findViewById<MediumTextView>(R.id.text_add_order).text = "已插枪，开启充电"
                findViewById<MediumTextView>(R.id.text_add_order).setBackgroundResource(R.drawable.btn_03ac4c_11)
            }
            2, 3, 4, 5, 10 -> {
                findViewById<MediumTextView>(R.id.text_add_order).isEnabled = true
                findViewById<MediumTextView>(R.id.text_add_order).text = "请选择其他电桩充电"
                findViewById<MediumTextView>(R.id.text_add_order).setBackgroundResource(R.drawable.btn_dcdcdc_11)
            }
        }
    }

    private fun showTipsByStatus() {
        when (mDetailsInfo.info.status) {
            0, 1 -> {
                // The span offsets are character positions in this fixed string. 5–9 covers the
                // four characters between the first two spaces (the refresh link), and 29–31
                // covers the last two characters (the help link). Any change to the text means the
                // offsets must be counted again.
                val ss = SpannableString("请插枪后 点击刷新 ，如多次刷新仍未显示“已插枪”，请点 帮助")
                val clickableSpan1 = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#03AC4C")
                        ds.isUnderlineText = true // 设置为false去掉下划线
                    }

                    override fun onClick(widget: View) {
                        // Sends both requests again, so the status, the button and the car all
                        // update when the replies come back.
                        loadDetailsAction()
                        loadDefaultCarListAction()
                    }
                }
                val clickableSpan2 = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#03AC4C")
                        ds.isUnderlineText = true // 设置为false去掉下划线
                    }

                    override fun onClick(widget: View) {
                        val intent = Intent(this@PileDetailActivity, WebViewActivity::class.java)
                        intent.putExtra("type", "6")
                        startActivity(intent)
                    }
                }
                ss.setSpan(clickableSpan1, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ss.setSpan(clickableSpan2, 29, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod is what lets the spans receive taps. The transparent link and
                // highlight colours keep a tapped span from being tinted; the span colour comes
                // from updateDrawState.
                findViewById<MediumTextView>(R.id.text_tips).movementMethod =
                    LinkMovementMethod.getInstance()
                findViewById<MediumTextView>(R.id.text_tips).setLinkTextColor(
                    Color.parseColor("#00000000")
                )
                findViewById<MediumTextView>(R.id.text_tips).highlightColor =
                    Color.parseColor("#00000000")
                findViewById<MediumTextView>(R.id.text_tips).text = ss;
            }
            2, 3, 4 -> {
                findViewById<MediumTextView>(R.id.text_tips).text = "电桩使用中，请选择其他电桩充电"
            }
            5 -> {
                findViewById<MediumTextView>(R.id.text_tips).text = "电桩故障，无法充电"
            }
            10 -> {
                findViewById<MediumTextView>(R.id.text_tips).text = "电桩离线，无法充电"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both car screens return a CarInfo under "info". It becomes the selected car the same way
        // the default car does in the car-list reply.
        if (requestCode == 9999 && resultCode == 9999) {
            val info = data!!.getSerializableExtra("info") as CarInfo

            isCar = true
            mCarId = info.id
            findViewById<MediumTextView>(R.id.text_car_not).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linear_car_yes).visibility = View.VISIBLE
            findViewById<BoldTextView>(R.id.text_car_num).text = info.car_number
            findViewById<MediumTextView>(R.id.text_car_name).text =
                info.car_brand + "-" + info.car_model
            findViewById<MediumTextView>(R.id.text_add_car).text = "更换/添加车辆"
        } else if (requestCode == 8888 && resultCode == 7777) {
            // The coupon comes back as a JSON string under "couponStr". It is stored on the first
            // type 2 entry of discountArray, with a title showing discount_price. setDiscountInfo
            // then redraws from the same mDataObj and keeps that array.
            val bundle = data!!.extras
            HHLog.e("TAG", ">>>>>>>>>>>>>" + bundle!!.getString("couponStr"))
            val couponInfoObj = JSONObject(bundle.getString("couponStr"));
            if (mDataObj.has("discountArray")) {
                val jsArray = mDataObj.optJSONArray("discountArray")
                val jsLen = jsArray.length()
                for (i in 0 until jsLen) {
                    val jsObj = jsArray.optJSONObject(i)
                    if (jsObj.optInt("type") == 2) {
                        jsObj.put(
                            "title",
                            "卡券（已选卡券，最高减${couponInfoObj.optString("discount_price")}元）"
                        )
                        jsObj.put("couponObj", couponInfoObj)
                        break
                    }
                }
            }
            setDiscountInfo(mDataObj)
        }
    }

    override fun setContentView(): Int {
        return R.layout.act_pile_detail
    }

    override fun handler(msg: Message) {
        // msg.obj is cast to String for every code, as the response body.
        val obj = msg.obj as String
        when (msg.what) {
            Config.CREAT_ORDER_CODE -> {
                loadingDialog!!.dismiss()
                val dataObj = JSONObject(obj)
                if (dataObj.optInt("code") == 200) {
                    // The reply's "data" field is the order id passed to OrderDetailActivity. The
                    // scan and number-input screens are closed at once, and this screen finishes
                    // 500 ms later.
                    val orderId = dataObj.optString("data")
                    dataObj.optString("order_number")
                    // 跳转至订单详情
                    val intent = Intent(this, OrderDetailActivity::class.java)
                    intent.putExtra("id", orderId)
                    startActivity(intent)
                    AppManager.getInstance().finishActivity(InputNumberActivity::class.java)
                    AppManager.getInstance().finishActivity(ScanActivity::class.java)
                    Handler().postDelayed({
                        finish()
                    }, 500)
                }
            }
            Config.PILE_DETAIL_CODE -> {
                loadingDialog!!.dismiss()
                val dataObj = JSONObject(obj)
                if (dataObj.optInt("code") == 200) {
                    val dataStr = dataObj.optString("data")
                    // gson gives a typed model for the plain fields. The same "data" object is
                    // also kept raw through setDiscountInfo for the discount lists.
                    mDetailsInfo = gson!!.fromJson(dataStr, PileDetailInfo::class.java)

                    findViewById<MediumTextView>(R.id.text_title).text =
                        mDetailsInfo.power_info.title
                    // Both status areas are hidden before showStatusViews and showStatusIcon run,
                    // so a refresh that changes the status does not leave the old one visible.
                    findViewById<LinearLayout>(R.id.linear_status).visibility = View.GONE
                    findViewById<ImageView>(R.id.image_icon).visibility = View.GONE
                    showStatusViews()
                    showStatusIcon()

                    // Runs after mDetailsInfo is assigned, because setDiscountInfo reads
                    // userinfo.user_type.
                    setDiscountInfo(dataObj.optJSONObject("data"))

                    findViewById<MediumTextView>(R.id.text_number).text =
                        mDetailsInfo.info.number
                    findViewById<MediumTextView>(R.id.text_number_zhong).text =
                        mDetailsInfo.info.number + mDetailsInfo.info.gun_number

                    findViewById<MediumTextView>(R.id.text_dianliu).text =
                        "最大${mDetailsInfo.info.max_electric_current}A"
                    findViewById<MediumTextView>(R.id.text_dianya).text =
                        "最大${mDetailsInfo.info.max_voltage}V"
                    findViewById<MediumTextView>(R.id.text_gonglv).text =
                        "最大功率${mDetailsInfo.info.capacity}KW"

                    // type 1 is labelled DC fast charging; any other value is labelled AC slow
                    // charging.
                    if (mDetailsInfo.info.type == 1) {
                        findViewById<MediumTextView>(R.id.text_current).text = "直流快充"
                    } else {
                        findViewById<MediumTextView>(R.id.text_current).text = "交流慢充"
                    }

                    findViewById<BoldTextView>(R.id.text_balance).text =
                        mDetailsInfo.userinfo.balance

                    findViewById<MediumTextView>(R.id.text_full_content).text =
                        "场站电池保护，最高充至${mDetailsInfo.info.proportion}%"
                    // The text is filled but then hidden straight away.
                    findViewById<MediumTextView>(R.id.text_full_content).visibility = View.GONE

                    // 下一时段
                    findViewById<MediumTextView>(
                        R.id.text_next_time
                    ).text =
                        "(${mDetailsInfo.power_info.next_time}开始：${df.format(
                            mDetailsInfo.power_info.next_price.toDouble()
                                    + mDetailsInfo.power_info.next_server_price.toDouble()
                        )}元/度)"

                    findViewById<MediumTextView>(
                        R.id.text_new_time
                    ).text = "当前计费时段：${mDetailsInfo.power_info.new_time}"

                    // 当前单价
                    val newPrice =
                        mDetailsInfo.power_info.price.toDouble() + mDetailsInfo.power_info.server_price.toDouble()
                    findViewById<TextView>(R.id.text_new_price).text = df.format(newPrice)
                    //原价
                    val oldPrice = mDetailsInfo.power_info.old_price
                    // The original price is shown only when it is present and not below the
                    // current price. For example, 1.5 against 1.2 is shown, while 1.0 against 1.2
                    // is hidden.
                    if (oldPrice == null || oldPrice.isEmpty()) {
                        findViewById<MediumTextView>(R.id.text_old_price).visibility =
                            View.GONE
                    } else {
                        if (oldPrice.toDouble() < newPrice) {
                            findViewById<MediumTextView>(R.id.text_old_price).visibility =
                                View.GONE
                        } else {
                            findViewById<MediumTextView>(R.id.text_old_price).visibility =
                                View.VISIBLE
                            findViewById<MediumTextView>(R.id.text_old_price).text =
                                "（电站原价：${oldPrice}元/度）"
                        }
                    }
                    findViewById<MediumTextView>(R.id.text_price_content).text =
                        "电价${mDetailsInfo.power_info.price}元/度，服务费${mDetailsInfo.power_info.server_price}元/度"

                    // Tags are added in a fixed order and empty names are skipped. showType then
                    // decides whether any of them are shown.
                    val showArray = ArrayList<String>()
                    if (mDetailsInfo.power_info.source_name.isNotEmpty()) {
                        showArray.add(mDetailsInfo.power_info.source_name)
                    }
                    if (mDetailsInfo.power_info.activity_name.isNotEmpty()) {
                        showArray.add(mDetailsInfo.power_info.activity_name)
                    }
                    if (mDetailsInfo.power_info.coupon_name.isNotEmpty()) {
                        showArray.add(mDetailsInfo.power_info.coupon_name)
                    }
                    if (mDetailsInfo.power_info.integral_name.isNotEmpty()) {
                        showArray.add(mDetailsInfo.power_info.integral_name)
                    }
                    if (mDetailsInfo.power_info.unified_name.isNotEmpty()) {
                        showArray.add(mDetailsInfo.power_info.unified_name)
                    }
                    if (mDetailsInfo.power_info.branch_name.isNotEmpty()) {
                        showArray.add(mDetailsInfo.power_info.branch_name)
                    }
                    showType(showArray)

                    // 停车费
                    if (mDetailsInfo.power_info.charge_type == 1) {
                        // charge_type values 1 to 4 each choose a label prefix for the parking
                        // note. Any other value leaves the text as it was.
                        findViewById<MediumTextView>(R.id.text_park_content).text =
                            "停车收费：" + mDetailsInfo.power_info.parking_explain
                    } else if (mDetailsInfo.power_info.charge_type == 2) {
                        findViewById<MediumTextView>(R.id.text_park_content).text =
                            "停车免费：" + mDetailsInfo.power_info.parking_explain
                    } else if (mDetailsInfo.power_info.charge_type == 3) {
                        findViewById<MediumTextView>(R.id.text_park_content).text =
                            "显示免费：" + mDetailsInfo.power_info.parking_explain
                    } else if (mDetailsInfo.power_info.charge_type == 4) {
                        findViewById<MediumTextView>(R.id.text_park_content).text =
                            "充电免费：" + mDetailsInfo.power_info.parking_explain
                    }

                    // 挂枪费
                    findViewById<MediumTextView>(R.id.text_gua_content).text =
                        "挂枪费：非充电而占用充电枪或充电车位，将按照${mDetailsInfo.power_info.gun_price}元/分钟收取占用费；前${mDetailsInfo.power_info.gun_free_time}分钟内免费，超时后按时间累计计费。"

                    // 最后在改变显示
                    findViewById<NestedScrollView>(R.id.nestedScrollView).visibility =
                        View.VISIBLE
                    // Shown only after every field has been filled. A reply whose code is not 200
                    // leaves the content hidden.
                    findViewById<LinearLayout>(R.id.linear_bottom).visibility = View.VISIBLE
                }
            }
            Config.CAR_LIST_CODE -> {
                val dataObj = JSONObject(obj)
                if (dataObj.optInt("code") == 200) {
                    var info: CarInfo? = null
                    val dataStr = dataObj.optString("data");
                    val carList =
                        gson!!.fromJson<java.util.ArrayList<CarInfo>>(
                            dataStr,
                            object :
                                com.google.gson.reflect.TypeToken<ArrayList<CarInfo>>() {}.type
                        )
                    // Any non-empty list sets isCar, even when no car is marked as default. In
                    // that case the no-car layout shows, but text_add_car opens the chooser.
                    if (carList.size > 0) {
                        isCar = true
                        // 设置默认选中车
                        for (car in carList) {
                            // The first car whose is_default equals 2 becomes the selected car.
                            // When none matches, mCarId keeps its earlier value.
                            if (car.is_default == 2) {
                                info = car
                                break
                            }
                        }
                    }
                    if (info != null) {
                        mCarId = info.id
                        findViewById<MediumTextView>(
                            R.id.text_car_not
                        ).visibility = View.GONE
                        findViewById<LinearLayout>(
                            R.id.linear_car_yes
                        ).visibility = View.VISIBLE
                        findViewById<BoldTextView>(R.id.text_car_num).text =
                            info.car_number
                        findViewById<MediumTextView>(R.id.text_car_name).text =
                            info.car_brand + "-" + info.car_model
                        findViewById<MediumTextView>(R.id.text_add_car).text = "更换/添加车辆"
                    } else {
                        findViewById<MediumTextView>(
                            R.id.text_car_not
                        ).visibility = View.VISIBLE
                        findViewById<LinearLayout>(
                            R.id.linear_car_yes
                        ).visibility = View.GONE
                        findViewById<MediumTextView>(R.id.text_add_car).text = "添加车辆"
                    }
                }
            }
        }
    }
}
