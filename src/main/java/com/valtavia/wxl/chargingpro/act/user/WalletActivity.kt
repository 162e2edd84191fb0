/*
 * Shows the user's balance and lets them top it up or ask for a refund. The layout depends on the
 * user type stored in Share: type 1 gets the recharge form and the refund link, while every other
 * type gets a button to contact an administrator. Each server request is sent through HttpUtil
 * with a result code, and the reply comes back to handler(msg), which picks a branch by msg.what
 * and dismisses the loading dialog that was shown when the request went out. A recharge runs from
 * addOrder to the ADD_ORDER_CODE branch, which stores the order ids and starts a WeChat mini
 * program or an Alipay web payment. Both payment paths then poll the order through
 * OrderStatusHelper, and a success refreshes the balance with getInfo.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity
import com.valtavia.wxl.chargingpro.adapter.user.RechargeMoneyAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.info.UserInfo
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.chargingpro.utils.helper.OrderStatusHelper
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatHelper
import com.valtavia.wxl.chargingpro.wxutil.PayResult
import com.valtavia.wxl.chargingpro.wxutil.WXPay
import com.valtavia.wxl.chargingpro.wxutil.ZfbPay
import com.valtavia.wxl.childpro.base.Share
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.wt.weiutils.HHLog
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.act_wallet.*

import org.json.JSONObject

//我的余额
class WalletActivity : ProActivity() {
    /**
     * Checked before dialing the administrator; if it is not granted, hasRequestPermissions asks
     * for it instead of dialing.
     */
    val permissionsGroups = arrayOf(Manifest.permission.CALL_PHONE)  //需要申请的权限
    /**
     * Starts at 2, so Alipay is selected until chooseView changes it. addOrder sends it as
     * mallbook_type, and the ADD_ORDER_CODE branch reads it again when the reply arrives to choose
     * the payment path.
     */
    var mPayType = 2       //支付方式  1微信 2支付宝
    /**
     * Filled from the add-order reply. The mini program path and the status poller both use it, so
     * it must be set before startLoadOrderStatus runs.
     */
    private var mOrderId = ""      //订单id
    /**
     * Filled from the add-order reply together with mOrderId, and sent by postPay.
     */
    var order_number = ""   //订单编号
    /**
     * The same list object is handed to the adapter in initAdapter, and item clicks index into it
     * by position.
     */
    var collectList = ArrayList<MessageInfo>()   //充值金额数据
    /**
     * Raw string from the user-info reply. It is parsed for display and passed unchanged to
     * AddRefundActivity.
     */
    var balance = ""
    var adapter: RechargeMoneyAdapter? = null
    var wxPay: WXPay? = null      //微信支付类
    /**
     * Created on the first payment and then reused; onDestroy releases it.
     */
    private var mOrderStatusHelper: OrderStatusHelper? = null   //订单状态轮询支付结果

    override fun setContentView(): Int {
        return R.layout.act_wallet
    }

    /**
     * Each user type sets the label and the visibility of all four views, so no view is left in
     * the state of the other type.
     */
    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setBackgroundColor(Color.parseColor("#ffffff"))
        titleBar!!.setTitle("我的余额")
        if (Share.getUserType(this) == 1){
            textTitle.text = "账户余额(元)"
            text_guan.visibility = View.GONE
            linearChong.visibility = View.VISIBLE
            textRefund.visibility = View.VISIBLE
        }else{
            textTitle.text = "可用余额(元)"
            text_guan.visibility = View.VISIBLE
            linearChong.visibility = View.GONE
            textRefund.visibility = View.GONE
        }
    }

    /**
     * initAdapter must run before getType, because the GET_TYPE_CODE branch of handler
     * dereferences adapter with !!.
     */
    override fun initData() {
        wxPay = WXPay(this)
        textRefund.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        initAdapter()
        getType()
    }

    /**
     * Runs on first show and again on every return, for example from the dialer, a browser or
     * WeChat, so the displayed balance is refetched each time.
     */
    override fun onResume() {
        super.onResume()
        getInfo()
    }

    override fun initListener() {
        text_recharge.setOnClickListener {   //充值
            val price = getEditPrice()
            // Text that is no number, such as a lone ".", counts as empty.
            if (price.toDoubleOrNull() == null){
                showToastShort("充值金额不能为空")
                return@setOnClickListener
            }
            // Rejects amounts such as "0" or "0.00", and any negative value, before an order is
            // created.
            if (price.toDouble() <= 0.0){
                showToastShort("充值金额需大于0元")
                return@setOnClickListener
            }
            addOrder()
        }
        edit_money.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The match is a plain string comparison, so "50.0" does not select a preset whose
            // name is "50". Empty text leaves the current selection as it is.
            override fun afterTextChanged(p0: Editable?) {    //输入金额 选中相同的
                val price = getEditPrice()
                if (price.isNotEmpty()) {
                    for (messageInfo in adapter!!.getList()){
                        if (price == messageInfo.name){
                            messageInfo.status = 1
                        }else{
                            messageInfo.status = 0
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
        // The dialog callback acts only when the clicked view is textChange; any other button just
        // closes it.
        text_guan.setOnClickListener {   //联系管理员充值
            val dialog = TipsDialog(this, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.textChange) {    //联系管理员
                        if (isHasPermissions(permissionsGroups)) {   //已授予权限
                            onCallPhone()
                        } else {    //未授予权限
                            hasRequestPermissions(permissionsGroups)
                        }
                    }
                }
            })
            dialog.show()
            dialog.setTitle("温馨提示")
            dialog.setTips("请联系管理员为您充值")
            dialog.setSure("立即联系")
            dialog.setCancel("取消")
        }
        text_bill.setOnClickListener {   //消费账单
            onIntent(BillListActivity::class.java)
        }
        relative_ali.setOnClickListener {   //支付宝
            chooseView(2)
        }
        relative_wei.setOnClickListener {   //微信
            chooseView(1)
        }
        textRefund.setOnClickListener {   //申请退款
            loadOrderListAction()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    fun onCallPhone() {    //联系管理员
        val phoneNum = Share.getAdminMobile(this)
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {   //权限申请成功
        super.onGranted(permissions, all)
    }

    /**
     * After a refusal the user is offered the app settings page, where the phone permission can be
     * turned on by hand.
     */
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {   //权限申请失败
        super.onDenied(permissions, never)
        val dialog = TipsDialog(this, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.textChange) {
                    PermissionPageManagement.goToSetting(this@WalletActivity)
                }
            }
        })
        dialog.show()
        dialog.setTitle("温馨提示")
        dialog.setTips("请在设置-应用-充电桩-权限管理中开启电话权限，否则可能会影响功能体验")
        dialog.setSure("去设置")
        dialog.setCancel("取消")
    }

    /**
     * Trimming keeps spaces from breaking the number check and the preset matching.
     */
    private fun getEditPrice(): String {
        return edit_money.text.toString().trim()
    }

    /**
     * 微信小程序充值
     */
    private fun startWeChatMiniProgramPay() {  //微信小程序支付
        //拉起微信小程序
        val miniProgramReq = WXLaunchMiniProgram.Req()
        // 填小程序原始id
        miniProgramReq.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"
        // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar
        miniProgramReq.path = "/pages/wxPay/wxPay?order_id=$mOrderId"
        // 可选打开 开发版，体验版和正式版
        miniProgramReq.miniprogramType = 2
        // The request carries mOrderId in the page path. Polling starts as soon as the request is
        // sent, not when the user comes back from WeChat.
        WechatHelper.getInstance().api.sendReq(miniProgramReq)
        startLoadOrderStatus()
    }

    /**
     * 支付宝充值
     */
    private fun startAliPayWeb(orderInfo: String) {
        // The payCode from the gateway is opened as a URI by whatever app handles ACTION_VIEW.
        // Polling then starts at once, as on the WeChat path.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo)))
        startLoadOrderStatus()
    }

    /**
     * 开始轮询订单状态
     */
    private fun startLoadOrderStatus() {
        // The callbacks are attached only when the helper is first built; later payments only swap
        // in the new order id.
        if (null == mOrderStatusHelper) {
            mOrderStatusHelper = OrderStatusHelper(this)
            mOrderStatusHelper?.setOrderStatusCallback(object : OrderStatusHelper.IOrderPayStatusCallback {
                override fun onPaySuccess() {
                    // Hides the dialog shown in startLoadOrderStatus; the fail callback does the
                    // same, so either outcome clears it.
                    loadingDialog!!.hide()
                    showPaySuccess()
                }

                override fun onPayFail(msg: String) {
                    loadingDialog!!.hide()
                    HHLog.e("TAG", "充值失败>>>>>>>>$msg")
                    showPayFail()
                }
            })
        }
        // The id must be set before loadOrderStatusAction, or the poller would check the previous
        // order.
        mOrderStatusHelper?.setOrderId(mOrderId)
        loadingDialog!!.show()
        mOrderStatusHelper?.loadOrderStatusAction()
    }

    private fun showPaySuccess() {
        showToastShort("充值成功")
        // Refetches the user info, so the new balance appears once the server has it.
        getInfo()
    }

    private fun showPayFail() {
        showToastShort("充值失败")
    }

    /**
     * Sends the trimmed amount text as it was typed, together with the current pay type; the reply
     * is handled in the ADD_ORDER_CODE branch.
     */
    private fun addOrder() {
        val params = JSONObject()
        params.put("token", Share.getToken(this))
        params.put("uid", Share.getUid(this))
        params.put("price", getEditPrice())
        params.put("mallbook_type", mPayType)
        HttpUtil.getInstance().postJson(Config.ADD_ORDER_URL, params.toString(), Config.ADD_ORDER_CODE, "", handler)
        loadingDialog!!.show()
    }
    //获取充值金额类型
    private fun getType(){
        // The type value is fixed at 1; the reply fills the preset grid through the GET_TYPE_CODE
        // branch.
        val params = JSONObject()
        params.put("type", 1)
        HttpUtil.getInstance().postJson(Config.GET_TYPE_URL, params.toString(), Config.GET_TYPE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun getInfo(){
        val params = JSONObject()
        params.put("token", Share.getToken(this))
        params.put("uid", Share.getUid(this))
        // The reply goes to the USER_INDEX_CODE branch, which stores and shows the balance.
        HttpUtil.getInstance().postJson(Config.USER_INDEX_URL, params.toString(), Config.USER_INDEX_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * 立即支付，获取参数
     */
    private fun postPay() {
        // Pays an existing order by order_number; the reply is handled in the PAY_PAY_CODE branch
        // by the same mPayType.
        val params = JSONObject()
        params.put("token", Share.getToken(this))
        params.put("uid", Share.getUid(this))
        params.put("order_number", order_number)
        params.put("pay_type", mPayType)
        params.put("screen_type", 1)
        HttpUtil.getInstance().postJson(Config.PAY_PAY_URL, params.toString(), Config.PAY_PAY_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * 支付宝请求
     */
    private fun alipayHttpRequestAction(mallbookObj: JSONObject) {
        // Copies eight fields from the mallbook object unchanged; optString gives an empty string
        // for any missing key. The fields are posted as form parameters, not as JSON.
        loadingDialog!!.show()
        val params = HttpParams()
        params.put("merOrderId", mallbookObj.optString("merOrderId"))
        params.put("merchantNo", mallbookObj.optString("merchantNo"))
        params.put("channelType", mallbookObj.optString("channelType"))
        params.put("date", mallbookObj.optString("date"))
        params.put("params", mallbookObj.optString("params"))
        params.put("sign", mallbookObj.optString("sign"))
        params.put("serverCode", mallbookObj.optString("serverCode"))
        params.put("version", mallbookObj.optString("version"))
        OkGo.post<String>(Config.MALLBOOK_ALIPAY_URL).tag(this).params(params).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                HHLog.e("TAG", ">>>>>" + response.body())
                val object1 = JSONObject(response.body())
                // The code is compared as the string "0000". The "result" field holds JSON as a
                // string, so it is parsed a second time to read payCode.
                if (object1.optString("code") == "0000") {
                    val result = object1.optString("result")
                    val payCode = JSONObject(result).optString("payCode")
                    startAliPayWeb(payCode)
                } else {
                    val msg = object1.optString("msg")
                    showToastShort(msg)
                }
            }

            override fun onError(response: Response<String>) {
                showPayFail()
            }

            // onFinish runs after both success and error, so the dialog is hidden either way. An
            // error shows the failure toast.
            override fun onFinish() {
                loadingDialog!!.hide()
            }
        })
    }

    /**
     * 订单列表
     */
    private fun loadOrderListAction() {
        val params = JSONObject()
        params.put("token", Share.getToken(this))
        params.put("uid", Share.getUid(this))
        params.put("order_status", 10)
        params.put("page", 1)
        params.put("num", 1)
        HttpUtil.getInstance().postJson(Config.ORDER_LIST_URL, params.toString(), Config.ORDER_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Both icons are reset first, then one is marked. Any type other than 2 marks WeChat.
     */
    fun chooseView(type: Int) {
        mPayType = type
        image_ali.setImageResource(R.drawable.pay_not)
        image_wei.setImageResource(R.drawable.pay_not)
        if (type == 2) {   //支付宝
            image_ali.setImageResource(R.drawable.pay_yes)
        } else {   //微信
            image_wei.setImageResource(R.drawable.pay_yes)
        }
    }

    private fun initAdapter() {
        // Shows the preset amounts in three columns.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = RechargeMoneyAdapter(this, collectList)
        recyclerView.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            // Marks only the clicked item and writes its name into the amount field. That fires
            // afterTextChanged, which sets the same selection again by name.
            override fun onItemClick(position: Int) {
                for (i in 0 until collectList.size) {
                    if (i == position) {
                        collectList[i].status = 1
                        edit_money.setText(collectList[i].name)
                        // Moves the cursor to the end of the inserted amount.
                        edit_money.setSelection(collectList[i].name.length)
                    } else {
                        collectList[i].status = 0
                    }
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    override fun handler(msg: Message) {
        // Every reply is read as a string, whatever its code.
        val string = msg.obj as String
        if (msg.what == Config.GET_TYPE_CODE){   //获取金额类型
            loadingDialog!!.dismiss()
            val `object` = JSONObject(string)
            if (`object`.optInt("code") == 200) {
                val data = `object`.optString("data")
                val dataList = gson!!.fromJson<ArrayList<MessageInfo>>(data, object : TypeToken<ArrayList<MessageInfo>>() {

                }.type)
                for (i in 0 until dataList.size) {
                    // Every preset starts unselected; a selection appears only after a click or a
                    // typed amount that matches.
                    dataList[i].status = 0
                }
                // updateDataClear replaces the adapter's data with the fetched list.
                adapter!!.updateDataClear(dataList)
            }
        }else if (msg.what == Config.USER_INDEX_CODE){    //我的信息
            loadingDialog!!.dismiss()
            val `object` = JSONObject(string)
            if (`object`.optInt("code") == 200) {
                val data = `object`.optString("data")
                val user = gson!!.fromJson<UserInfo>(data, UserInfo::class.java)
                balance = user.userinfo.balance
                text_balance.text = df.format(balance.toDouble())
            }
        }else if (msg.what == Config.ADD_ORDER_CODE) {   //添加订单
            loadingDialog!!.dismiss()
            val `object` = JSONObject(string)
            if (`object`.optInt("code") == 200) {
                val obj = `object`.optJSONObject("data")
                order_number = obj.optString("order_number")
                mOrderId = obj.optString("order_id")
                // mPayType is read when the reply arrives, not when the order was sent.
                if (mPayType == 1){
                    startWeChatMiniProgramPay()
                }else{
                    // The gateway fields sit in a top-level mallbook object beside data, not
                    // inside it.
                    val mallbook = `object`.optJSONObject("mallbook")
                    alipayHttpRequestAction(mallbook)
                }
            }
        } else if (msg.what == Config.PAY_PAY_CODE) {
            loadingDialog!!.dismiss()
            val `object` = JSONObject(string)
            if (`object`.optInt("code") == 200) {
                if (mPayType == 1) {   //微信支付
                    // The WeChat payment string is nested two levels deep, in data.data, while the
                    // Alipay string is the top-level data field.
                    val obj = `object`.optJSONObject("data")
                    val data = obj!!.optString("data")
                    wxPay!!.payByNet(data)
                } else {   //支付宝支付
                    val data = `object`.optString("data")
                    // ZfbPay posts its result to this main-looper handler, so the toast and the
                    // refresh run on the UI thread; only message code 10000 is handled.
                    ZfbPay.pay(this, data, object : Handler(Looper.getMainLooper()) {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            when (msg.what) {
                                10000 -> {
                                    val map = msg.obj as Map<String?, String?>
                                    val payResult = PayResult(map)
                                    /**
                                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                     */
                                    val resultStatus = payResult.getResultStatus()
                                    Log.d("WalletPay", "resultStatus------------>$resultStatus")
                                    // 判断resultStatus 为9000则代表支付成功
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        showToastShort("充值成功")
                                        getInfo()
                                    } else {
                                        // 判断resultStatus 为非“9000”则代表可能支付失败
                                        log("payResult.memo------------>" + payResult.getMemo())
                                        log("payResult.result------------>" + payResult.getResultStatus())
                                        showToastShort("充值失败")
                                    }
                                }
                            }
                        }
                    }, 10000)
                }
            }
        }else if (msg.what == Config.ORDER_LIST_CODE){   //申请退款
            loadingDialog!!.dismiss()
            val `object` = JSONObject(string)
            if (`object`.optInt("code") == 200) {
                // The request asks for page 1 with one item and order status 10. An empty or
                // missing array lets the user open the refund form with the current balance.
                val dataArray = `object`.optJSONArray("data")
                if (dataArray == null || dataArray.length() == 0){
                    val bundle = Bundle()
                    bundle.putString("balance",balance)
                    onIntent(AddRefundActivity::class.java,bundle)
                }else{
                    // Otherwise the first order found blocks the refund, and the dialog offers to
                    // open that order's detail page by its id.
                    val orderObj = dataArray.optJSONObject(0)
                    val dialog = TipsDialog(this, object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            if (view!!.id == R.id.textChange) {   //查看订单
                                val id = orderObj.optString("id")
                                val intent = Intent(this@WalletActivity, OrderDetailActivity::class.java)
                                intent.putExtra("id", id)
                                startActivity(intent)
                            }
                        }
                    })
                    dialog.show()
                    dialog.setTips("有正在充电，或未完成的订单，无法进行退款申请")
                    dialog.setTitle("温馨提示")
                    dialog.setCancel("取消")
                    dialog.setSure("查看订单")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Acts only for request code 200 when the first permission was granted; it then dials the
        // number from Share.getKfMobile.
        if (requestCode == 200 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Share.getKfMobile(this)))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the order-status poller when the screen is destroyed.
        mOrderStatusHelper?.onDestroy()
    }
}
