/*
 * Shows an account-security screen that fetches the user's profile on every resume and displays
 * the masked phone number, the password status and the WeChat binding status. It lets the user
 * bind or unbind WeChat. Network replies come back through the inherited handler(msg) callback and
 * are routed by the request code given to HttpUtil.postJson; a successful bind or unbind triggers
 * a fresh profile fetch. WeChat authorization runs on its own path: WechatAuthObserver forwards
 * state changes through AuthHandler, which removes the observer and then continues with binding or
 * an error toast.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.UserInfo
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatHelper
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatInfoSPHelper
import com.valtavia.wxl.chargingpro.utils.wxhelper.observable.WechatObserver
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.HHLog
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.StringUtils
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class SecurityActivity : ProActivity() {

    /**
     * Assigned only by a code-200 USER_INDEX_CODE reply, so it stays uninitialized until the first
     * successful profile fetch; the WeChat row click checks isInitialized before reading it.
     */
    internal lateinit var info: UserInfo

    /**
     * The observer reads mHandler only when a state change arrives, so it never touches mHandler
     * during construction, before mHandler is assigned.
     */
    private val mWechatAuthObserver = WechatAuthObserver(this@SecurityActivity)
    private val mHandler = AuthHandler(this)

    override fun setContentView(): Int {
        return R.layout.act_security
    }

    override fun initView() {
        setStatusBar(R.color.white)

        titleBar!!.setTitle("账号安全")

        // User type 1 shows the WeChat row and hides the password row; every other value gets the
        // reverse.
        if (Share.getUserType(this) == 1) {
            findViewById<RelativeLayout>(R.id.relative_pwd).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relative_wei).visibility = View.VISIBLE

        } else {
            findViewById<RelativeLayout>(R.id.relative_pwd).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relative_wei).visibility = View.GONE
        }

    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relative_mobile).setOnClickListener {
            onIntent(ChangeMobileActivity::class.java)
        }

        findViewById<RelativeLayout>(R.id.relative_pwd).setOnClickListener {
            onIntent(ChangePwdActivity::class.java)
        }

        findViewById<RelativeLayout>(R.id.relative_wei).setOnClickListener {
            // Until the profile has come there is nothing to act on.
            if (!::info.isInitialized) return@setOnClickListener
            // An empty unionid starts authorization, matching the "未绑定" status text set in
            // handler; any other value leads to the unbind confirmation.
            if (info.userinfo.unionid == "") {
                if (!WechatHelper.getInstance().isAvailable) {
                    showToastShort("请下载并安装微信APP")
                    return@setOnClickListener
                }
                loadingDialog!!.show()
                // The observer is added before authorizeByWechat starts, so the result state can
                // reach this screen; it is removed again in AuthHandler or in onDestroy.
                WechatHelper.getInstance().addWechatObserver(mWechatAuthObserver)
                WechatHelper.getInstance().authorizeByWechat()

            } else {
                val dialog = TipsDialog(this, object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        // Only the textChange button triggers the unbind request; clicks on any
                        // other view id do nothing.
                        when (view!!.id) {
                            R.id.textChange -> {
                                sendJie()
                            }
                        }
                    }
                })
                dialog.show()
                dialog.setTitle("友情提示")
                dialog.setTips("解除微信绑定后，将无法使用微信快捷登录，确定解绑吗？")
                dialog.setSure("确定")
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume keeps the status texts current after returning from the
        // screens opened by this one.
        getInfo()
    }

    private fun getInfo() {
        val object_ = JSONObject()
        object_.put("token", Share.getToken(this))
        object_.put("uid", Share.getUid(this))
        // The reply arrives in handler(msg) with what == USER_INDEX_CODE, and that branch
        // dismisses the loading dialog shown below.
        HttpUtil.getInstance().postJson(
            Config.USER_INDEX_URL,
            object_.toString(),
            Config.USER_INDEX_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    /**
     * 绑定微信
     */
    private fun onBindWeiChatAction() {
        // Sends type 1 together with the unionid and avatar that WechatInfoSPHelper holds after
        // authorization. No dialog is shown here because the one opened on the WeChat row click is
        // still showing.
        val object_ = JSONObject()
        object_.put("type", 1)
        object_.put("unionid", WechatInfoSPHelper.getWechatUnionid())
        object_.put("wx_headimg", WechatInfoSPHelper.getWechatHeadimgurl())
        object_.put("token", Share.getToken(this))
        object_.put("uid", Share.getUid(this))
        HttpUtil.getInstance().postJson(
            Config.USER_EDIT_URL,
            object_.toString(),
            Config.USER_EDIT_CODE,
            "",
            handler
        )
    }

    /**
     * 解除微信绑定
     */
    fun sendJie() {
        val object_ = JSONObject()
        object_.put("token", Share.getToken(this))
        object_.put("uid", Share.getUid(this))
        // This request sends type 2, where the bind request sends type 1.
        object_.put("type", 2)
        HttpUtil.getInstance().postJson(
            Config.BANG_JIE_URL,
            object_.toString(),
            Config.BANG_JIE_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // The cast assumes every message that reaches this method carries a String body.
        val s = msg.obj as String
        if (msg.what == Config.BANG_JIE_CODE) {
            loadingDialog!!.dismiss()
            val object_ = JSONObject(s)
            // A reply other than 200 only dismisses the dialog; no message is shown.
            if (object_.optInt("code") == 200) {
                showToastShort("解除绑定成功")
                getInfo()
            }
        } else if (msg.what == Config.USER_INDEX_CODE) {
            loadingDialog!!.dismiss()
            val object_ = JSONObject(s)
            if (object_.optInt("code") == 200) {
                val data = object_.optString("data")
                // Assigning info here is what makes the WeChat row clickable.
                info = gson!!.fromJson(data, UserInfo::class.java)
                Share.saveAccount(this, info.userinfo.mobile)
                findViewById<MediumTextView>(R.id.textMobile).text = StringUtils.getMaskNumber(info.userinfo.mobile)
                if (info.userinfo.password == "") {
                    findViewById<MediumTextView>(R.id.textPwdStatus).text = "未设置"
                } else {
                    findViewById<MediumTextView>(R.id.textPwdStatus).text = "修改密码"
                }
                if (info.userinfo.unionid == "") {
                    findViewById<MediumTextView>(R.id.textWeiStatus).text = "未绑定"
                } else {
                    findViewById<MediumTextView>(R.id.textWeiStatus).text = "已绑定"
                }
            }
        } else if (msg.what == Config.USER_EDIT_CODE) {
            try {
                val jsonObject = JSONObject(s)
                // Unlike the other branches, this one uses getInt and getString, which throw
                // JSONException when the key is missing; the catch below handles that case.
                if (jsonObject.getInt("code") == 200) {
                    // Stores "1" through Share.saveWei before refreshing the profile.
                    Share.saveWei(this, "1")

                    showToastShort("绑定成功")
                    getInfo()

                } else {
                    val msgString = jsonObject.getString("msg")
                    showToastShort(msgString)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    private fun wechatAuthError() {
        loadingDialog!!.dismiss()
        showToastShort("授权失败")
    }

    // 授权成功
    private fun wechatAuthSuccess() {

        HHLog.e("TAG", "unionid :" + WechatInfoSPHelper.getWechatUnionid())
        HHLog.e("TAG", "wx_openid :" + WechatInfoSPHelper.getWechatOpenid())
        HHLog.e("TAG", "nickname :" + WechatInfoSPHelper.getWechatUserNickname())
        HHLog.e("TAG", "wx_headimg :" + WechatInfoSPHelper.getWechatHeadimgurl())
        HHLog.e("TAG", "sex :" + WechatInfoSPHelper.getWechatSex())
        HHLog.e("TAG", "mobile :" + WechatInfoSPHelper.getWechatUserNickname())

        // After successful authorization, the stored WeChat details are sent to the server to bind
        // the account.
        onBindWeiChatAction()
    }

    /**
     * Handler() without a looper binds to the creating thread's looper, which is the main thread
     * here because the activity constructs it. The WeakReference lets a pending message not keep a
     * finished activity alive; when the activity is gone, messages are dropped.
     */
    class AuthHandler(activity: SecurityActivity) : Handler() {

        private val mActivityRef: WeakReference<SecurityActivity>

        init {
            mActivityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = mActivityRef.get() ?: return

            when (msg.what) {
                WechatHelper.WECHAT_CHECK_SUCCESS -> {
                    // Removing the observer before acting stops any later WechatHelper state
                    // changes from reaching this screen.
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                    activity.wechatAuthSuccess()
                }
                WechatHelper.WECHAT_CHECK_FAILURE -> {
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                    activity.wechatAuthError()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers the case where authorization never reported back while the screen was open.
        WechatHelper.getInstance().removeWechatObserver(mWechatAuthObserver)
    }

    private class WechatAuthObserver(val mAct: SecurityActivity) : WechatObserver() {

        override fun handleStateChange(data: Int) {
            // The state value becomes the message what, so AuthHandler acts only on
            // WECHAT_CHECK_SUCCESS and WECHAT_CHECK_FAILURE and ignores any other value.
            mAct.mHandler.sendEmptyMessage(data)
        }
    }
}
