/*
 * Loads one charging order over HTTP, redraws it by status, and passes start and end commands to
 * the pile through broadcasts that stay inside the app. initView reads the id and hides the
 * content. initData registers the receiver and posts the first detail request. Each reply returns
 * to handler under its Config code, which keeps the order in mInfo and redraws it with showOrder.
 * The start frame sent from showOrder and the end-charge click both build their frames from mInfo.
 * Changing the car, returning from the comment screen and each pile broadcast all end in another
 * detail load.
 */
package com.valtavia.wxl.chargingpro.act.order

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.scan.ChooseCarActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.valtavia.wxl.chargingpro.info.OrderInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_order_detail.*
import org.json.JSONObject

/**
 * One charging order, opened with its id as the String extra "id". What is shown follows
 * order_status: 1 and 2 charging (battery, energy, current, voltage, time, amount so far), 3 unpaid (the
 * amounts), 4 done (the amounts, and a comment button until the order has one). The order is
 * reloaded whenever the pile reports a start, an end or new readings (MainActivity's broadcasts).
 * Starting (once, for an order still at 1) and ending the charge go to the pile over MainActivity's
 * socket, as frames laid out like MainFragment's login frame with type 86 (start) or 87 (end).
 */
class OrderDetailActivity : ProActivity() {

    /**
     * Also the result code ChooseCarActivity must send back: onActivityResult takes a car only
     * when both request and result are 9999.
     */
    private val REQUEST_CAR = 9999
    private val REQUEST_COMMENT = 1

    /** The order id from the "id" extra; "" when it is missing. */
    private var id = ""
    /**
     * Last order parsed from a 200 detail reply. It is null until then, so the end-charge click
     * does nothing and the car picker gets carId 0.
     */
    private var mInfo: OrderInfo? = null
    private var mReceiver: BroadcastReceiver? = null
    /**
     * Set before frame 86 goes out, so the reloads that follow for an order still at status 1 do
     * not send it again. It resets only with a new activity instance.
     */
    private var startSent = false

    override fun setContentView(): Int {
        return R.layout.act_order_detail
    }

    override fun initView() {
        id = intent.getStringExtra("id") ?: ""
        setStatusBar(R.color.app_bg)
        titleBar?.setTitle("订单详情")
        // Shown once the first detail reply has filled it.
        nestedScrollView.visibility = View.GONE
        linear_bottom.visibility = View.GONE
    }

    override fun initData() {
        // The receiver is registered before the first request, so any start, end or refresh
        // broadcast from then on triggers another load.
        registerOrderReceiver()
        loadDetailAction()
        loadingDialog!!.show()
    }

    override fun initListener() {
        text_change_car.setOnClickListener {
            val intent = Intent(this, ChooseCarActivity::class.java)
            intent.putExtra("carId", mInfo?.car_id ?: 0)
            startActivityForResult(intent, REQUEST_CAR)
        }
        text_end_charge.setOnClickListener {
            // The frame takes the pole and gun numbers from the last loaded reply, not from a
            // fresh one.
            mInfo?.let { sendPileFrame("socketSendEndCharge", "87", it) }
        }
        text_comment.setOnClickListener {
            val intent = Intent(this, AddCommentActivity::class.java)
            intent.putExtra("id", id)
            startActivityForResult(intent, REQUEST_COMMENT)
        }
    }

    private fun registerOrderReceiver() {
        val filter = IntentFilter()
        filter.addAction("startCharge")
        filter.addAction("endCharge")
        filter.addAction("refresh")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // All three actions reload the same order by id; nothing is read from the
                // broadcast itself.
                loadDetailAction()
            }
        }
        // Not exported: only this app's own broadcasts reach it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        mReceiver = receiver
    }

    override fun onDestroy() {
        // Null only if registration never ran; the receiver is removed before the activity is torn
        // down.
        mReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAR && resultCode == 9999 && data != null) {
            val car = data.getSerializableExtra("info") as CarInfo
            changeCarAction(car.id)
        } else if (requestCode == REQUEST_COMMENT) {
            // The comment screen returns no result; reloading shows whether a comment was saved.
            loadDetailAction()
        }
    }

    private fun loadDetailAction() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("id", id)
        // Posts token, uid and order id as a JSON body; the reply returns through handler under
        // ORDER_DETAIL_CODE.
        HttpUtil.getInstance().postJson(Config.ORDER_DETAIL_URL, json.toString(), Config.ORDER_DETAIL_CODE, "", handler)
    }

    private fun changeCarAction(carId: Int) {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("id", id)
        json.put("car_id", carId)
        // On a 200 reply handler shows a toast and reloads, so the car number shown comes from the
        // server, not from the picked CarInfo.
        HttpUtil.getInstance().postJson(Config.ORDER_CHANGE_CAR_URL, json.toString(), Config.ORDER_CHANGE_CAR_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // Both codes below expect the reply body as a String in msg.obj.
        val result = msg.obj as String
        when (msg.what) {
            Config.ORDER_DETAIL_CODE -> {
                loadingDialog!!.dismiss()
                val obj = JSONObject(result)
                // Any other code keeps mInfo and the screen as they were; after a failed first
                // load the content stays hidden.
                if (obj.optInt("code") == 200) {
                    // gson maps the "data" object onto OrderInfo, and showOrder draws only from
                    // it.
                    val info = gson!!.fromJson(obj.optString("data"), OrderInfo::class.java)
                    mInfo = info
                    showOrder(info)
                }
            }
            Config.ORDER_CHANGE_CAR_CODE -> {
                loadingDialog!!.dismiss()
                val obj = JSONObject(result)
                if (obj.optInt("code") == 200) {
                    showToastShort("车辆已更换")
                    loadDetailAction()
                }
            }
        }
    }

    private fun showOrder(info: OrderInfo) {
        text_station_title.text = info.power_title
        text_order_number.text = "订单号：" + info.order_number
        text_gun.text = "终端编码：" + info.terminal_number
        // A car_number that is null or "" shows the no-car text instead.
        text_car_num.text = if (info.car_number.isNullOrEmpty()) "未选择车辆" else info.car_number
        text_start_time.text = "开始充电：" + orDash(info.start_time)
        text_end_time.text = "结束充电：" + orDash(info.end_time)

        // Every optional part is hidden first, so a reload after a status change, say 2 to 3, does
        // not leave the readings or the end button on screen.
        linear_progress.visibility = View.GONE
        linear_cost.visibility = View.GONE
        text_change_car.visibility = View.GONE
        text_end_charge.visibility = View.GONE
        text_comment.visibility = View.GONE
        // Any other status shows only the common fields and keeps the previous status label.
        when (info.order_status) {
            1, 2 -> {
                text_order_status.text = "充电中"
                text_order_status.setTextColor(Color.parseColor("#03AC4C"))
                text_change_car.visibility = View.VISIBLE
                text_end_charge.visibility = View.VISIBLE
                // Only status 1 sends the start frame, once per screen; status 2 shows the same
                // charging view without sending.
                if (info.order_status == 1 && !startSent) {
                    startSent = true
                    sendPileFrame("socketSendStartCharge", "86", info)
                }
                linear_progress.visibility = View.VISIBLE
                progress.progress = info.soc
                // soc drives both the bar and its label: 56 gives a bar at 56 and "56%".
                text_progress.text = "${info.soc}%"
                text_dianliang.text = "已充电量：" + orDash(info.degree) + "度"
                text_dianliu.text = "电流：" + orDash(info.getElectricity()) + "A"
                text_dianya.text = "电压：" + orDash(info.getVoltage()) + "V"
                text_duration.text = "已充时长：" + timeFormat(info.long_time)
                textExpectedPrice.text = "预计消费：" + orDash(info.total_price) + "元"
            }
            3 -> {
                text_order_status.text = "待付款"
                text_order_status.setTextColor(Color.parseColor("#FF9600"))
                showCost(info)
            }
            4 -> {
                text_order_status.text = "已完成"
                text_order_status.setTextColor(Color.parseColor("#999999"))
                showCost(info)
                // 0: no comment yet.
                if (info.is_comment == 0) {
                    text_comment.visibility = View.VISIBLE
                }
            }
        }
        // The bar shows when either button shows: for status 1 or 2, or for status 4 with
        // is_comment 0. It is hidden for status 3 and for commented orders.
        linear_bottom.visibility =
            if (text_comment.visibility == View.VISIBLE || text_end_charge.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        // Revealed on every successful load, the first included.
        nestedScrollView.visibility = View.VISIBLE
    }

    private fun showCost(info: OrderInfo) {
        linear_cost.visibility = View.VISIBLE
        text_total_price.text = "订单金额：" + orDash(info.total_price) + "元"
        text_discount_price.visibility = if (info.isDiscount) View.VISIBLE else View.GONE
        text_discount_price.text = "优惠：-" + info.discounts_price + "元"
        // A hang_price that is null or not a number counts as 0 and hides the line; "2.50" shows
        // it.
        val hang = info.hang_price?.toDoubleOrNull() ?: 0.0
        text_gua_price.visibility = if (hang > 0) View.VISIBLE else View.GONE
        text_gua_price.text = "挂枪费：" + info.hang_price + "元"
        text_pay_price.text = "实付金额：" + orDash(info.pay_price) + "元"
    }

    /** "68" + type + "0001" + the pole number's length (2 hex digits) and ASCII hex + "000001" + gun number + "b766". */
    private fun sendPileFrame(action: String, type: String, info: OrderInfo) {
        val pole = info.pole_number ?: ""
        // For type 86 and a 12-character pole, the length field is "0c", because %02x gives
        // lowercase hex.
        val frame = "68${type}0001" + String.format("%02x", pole.length) + getCnASCII(pole) + "000001" + info.gun_number + "b766"
        val intent = Intent(action)
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(packageName)
        intent.putExtra("sendKey", frame)
        sendBroadcast(intent)
    }

    /**
     * Both null and "" give "--"; any other string, "0" included, passes unchanged.
     */
    private fun orDash(s: String?): String = if (s.isNullOrEmpty()) "--" else s

    /** Seconds as HH:MM:SS: "3725" gives "01:02:05"; empty or non-numeric gives "--". */
    private fun timeFormat(seconds: String?): String {
        val s = seconds?.toLongOrNull() ?: return "--"
        return String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }
}
