/*
 * Tracks one order's payment status by posting its order_id to the pay-status endpoint and turning
 * the reply into IOrderPayStatusCallback calls. loadOrderStatusAction sends the request, and a
 * code-200 reply passes its data field to setOrderStatus, which reports success for 1,
 * cancellation for 2 and failure for other values, and queries again for 0. onLoading counts
 * mEndTime down on each call and sends a query once it reaches zero. setOrderId and
 * setOrderStatusCallback should be called before the first query. onDestroy sets isDestroy so
 * later replies are ignored, and it stops the timer.
 */
package com.valtavia.wxl.chargingpro.utils.helper

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.wt.weiutils.HHLog
import com.wt.weiutils.JsonFormat
import com.wt.weiutils.thread.TimingThread
import org.json.JSONException
import org.json.JSONObject

class OrderStatusHelper(act: ProActivity) : TimingThread.ITimingThreadListener {

    var mAct: ProActivity? = act
    private var mTimingThread: TimingThread? = null

    // 最多支付状态轮询结束
    private val MAX_SHARE_END_TIME = 5
    /**
     * Counts remaining timer ticks and is reset to 5 whenever loading starts or a countdown
     * finishes.
     */
    private var mEndTime = MAX_SHARE_END_TIME
    var isDestroy = false
    var mOrderId: String = ""
    var mCallback: IOrderPayStatusCallback? = null

    interface IOrderPayStatusCallback {
        fun onPaySuccess()
        fun onPayFail(msg: String)
    }

    /**
     * 设置订单的id
     */
    fun setOrderId(orderId: String) {
        this.mOrderId = orderId
    }

    fun setOrderStatusCallback(callback: IOrderPayStatusCallback) {
        this.mCallback = callback
    }


    /**
     * 设置订单的支付状态
     *
     *  0、未支付
     *  1、已支付
     *  2、支付取消
     *  其他、支付失败
     */
    private fun setOrderStatus(payStatus: Int) {
        when (payStatus) {
            0 -> {
                if (!isDestroy)
                    // Unpaid means the status is queried again at once, with no delay, until it
                    // changes or onDestroy runs.
                    loadOrderStatusAction()
            }
            1 -> mCallback?.onPaySuccess()
            2 -> mCallback?.onPayFail("支付取消")
            else -> mCallback?.onPayFail("支付失败")
        }
    }

    /**
     * 开启计时线程，倒计时结束后查询订单状态
     */
    private fun onStartLoading() {
        if (mTimingThread == null) {
            mTimingThread = TimingThread()
            mTimingThread!!.setThreadDelayMillis(1000)
            mTimingThread!!.setLoadListener(this)
        }
        // Resetting here means each start begins a full five-tick countdown, even on a reused
        // thread.
        mEndTime = MAX_SHARE_END_TIME
        mTimingThread!!.startThread()
    }

    override fun onLoading() {
        // 轮询达到规定次数，结束轮询，再查询订单状态
        if (mEndTime <= 0) {
            mEndTime = MAX_SHARE_END_TIME
            mTimingThread!!.stopThread()
            // 再查询订单状态
            loadOrderStatusAction()
        } else {
            mEndTime--
        }
    }

    fun loadOrderStatusAction() {
        val httpUrl: String = Config.ORDER_PAY_STATUS_URL

        val params = HttpParams()
        // If setOrderId was never called, order_id is sent as the empty string.
        params.put("order_id", mOrderId)

        OkGo.post<String>(httpUrl).tag(this).params(params).execute(object : StringCallback() {
            override fun onError(response: Response<String>) {
                // A reply that comes after onDestroy is dropped.
                if (mCallback == null || isDestroy) return
                mCallback?.onPayFail("网络错误！")
            }

            override fun onFinish() {

            }

            override fun onSuccess(response: Response<String>) {
                if (isDestroy) return

                // The formatted body is logged on a separate thread, so the formatting work does
                // not run inside this callback.
                Thread {
                    HHLog.e("TAG", httpUrl + ">>>result：" + JsonFormat.format(response.body()))
                }.start()
                // A body that is not JSON, such as an error page, fails like a network error.
                val jsonObj = try { JSONObject(response.body()) } catch (e: JSONException) { onError(response); return }
                if (jsonObj.optInt("code") == 200) {
                    // optInt returns 0 when data is missing or not a number, which setOrderStatus
                    // treats as unpaid and queries again.
                    val payStatus = jsonObj.optInt("data")
                    setOrderStatus(payStatus)
                } else {
                    if (mCallback == null) return
                    val msg = jsonObj.optString("msg")
                    mCallback?.onPayFail(msg)
                }
            }
        })
    }

    fun onDestroy() {
        isDestroy = true
        if (mTimingThread != null) {
            mTimingThread!!.stopThread()
            mTimingThread = null
        }
    }

}
