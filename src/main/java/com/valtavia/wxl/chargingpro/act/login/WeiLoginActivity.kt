/*
 * Runs the WeChat login screen, which can also open the code, phone or password login screens and
 * the agreement pages. Tapping textLogin requires that WeChat is available and that the agreement
 * is ticked, then registers mWechatAuthObserver and starts authorization. The observer forwards
 * each state code to LoginHandler, which unregisters the observer and either shows a failure toast
 * or posts the stored WeChat profile to the server. The reply returns through handler(msg) under
 * request id 99, and it either opens the mobile-binding screen or saves the session and restarts
 * at MainActivity.
 */
package com.valtavia.wxl.chargingpro.act.login

import android.content.Intent
import android.os.Handler
import android.os.Message
import com.valtavia.wxl.chargingpro.MainActivity
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatHelper
import com.valtavia.wxl.chargingpro.utils.wxhelper.WechatInfoSPHelper
import com.valtavia.wxl.chargingpro.utils.wxhelper.observable.WechatObserver
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_wei_login.*
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 *login
 */
class WeiLoginActivity : ProActivity() {
    /**
     * Agreement checkbox state, toggled by image_check and starting unticked; WeChat login is
     * refused while it is false.
     */
    var isCheck: Boolean = false
    override fun setContentView(): Int {
        return R.layout.act_wei_login
    }


    override fun initView() {
        setStatusBar(R.color.app_bg)
        // Closes any open code or password login screens through AppManager, so only this login
        // screen remains for those flows.
        AppManager.getInstance().finishActivity(CodeLoginActivity::class.java)
        AppManager.getInstance().finishActivity(PwdLoginActivity::class.java)
    }


    override fun initData() {
    }

    override fun initListener() {
        imageBack.setOnClickListener {
            finish();
        }
        linear_code_login.setOnClickListener {
            onIntent(CodeLoginActivity::class.java)
        }
        linear_phone_login.setOnClickListener {
            onIntent(PhoneOneActivity::class.java)
        }
        linear_pwd_login.setOnClickListener {
            onIntent(PwdLoginActivity::class.java)
        }
        textLogin.setOnClickListener {
            // WeChat availability is checked before the agreement, so with WeChat missing the user
            // sees the install prompt even if the box is unticked.
            if (!WechatHelper.getInstance().isAvailable) {
                showToastShort("请下载并安装微信APP")
            } else {
                if (!isCheck) {
                    showToastShort("请先同意服务使用协议和隐私政策")
                } else {
                    // The dialog stays up through authorization and the server request; it is
                    // dismissed on authorization failure or once the request-99 reply arrives.
                    loadingDialog!!.show()
                    // The observer is registered before authorization starts so the result
                    // callback has a listener when it fires.
                    WechatHelper.getInstance().addWechatObserver(mWechatAuthObserver)
                    WechatHelper.getInstance().authorizeByWechat();
                }
            }

        }
        image_check.setOnClickListener {
            isCheck=!isCheck
            if (isCheck){
                image_check.setImageResource(R.drawable.xieyi_yes)
            }else{
                image_check.setImageResource(R.drawable.xieyi_not)
            }
        }
        linear_pwd_login.setOnClickListener {
            onIntent(PwdLoginActivity::class.java)
        }
        text_xieyi2.setOnClickListener {
            val intent = Intent(this@WeiLoginActivity, WebViewActivity::class.java)
            // The "type" extra picks the page WebViewActivity shows: "2" for text_xieyi2 and "1"
            // for text_xieyi1.
            intent.putExtra("type", "2")
            startActivity(intent)
        }
        text_xieyi1.setOnClickListener {
            val intent = Intent(this@WeiLoginActivity, WebViewActivity::class.java)
            intent.putExtra("type", "1")
            startActivity(intent)
        }
    }


    /**
     * Both objects are created with the activity. The observer reaches mHandler only when a state
     * change arrives, which happens after construction.
     */
    private val mWechatAuthObserver = WechatAuthObserver(this)
    private val mHandler = LoginHandler(this)

    /**
     * Turns the observer callback into a Message whose what is the state code, so LoginHandler
     * handles it on the thread whose looper mHandler was built on.
     */
    private class WechatAuthObserver(val mAct: WeiLoginActivity) : WechatObserver() {
        override fun handleStateChange(data: Int) {
            mAct.mHandler.sendEmptyMessage(data)
        }
    }

    private fun wechatAuthError() {
        loadingDialog!!.dismiss()
        showToastShort("授权失败")
    }

    private fun wechatAuthSuccess() {
        HHLog.e("TAG", "unionid :" + WechatInfoSPHelper.getWechatUnionid())
        HHLog.e("TAG", "wx_openid :" + WechatInfoSPHelper.getWechatOpenid())
        HHLog.e("TAG", "nickname :" + WechatInfoSPHelper.getWechatUserNickname())
        HHLog.e("TAG", "wx_headimg :" + WechatInfoSPHelper.getWechatHeadimgurl())
        HHLog.e("TAG", "sex :" + WechatInfoSPHelper.getWechatSex())
        HHLog.e("TAG", "mobile :" + WechatInfoSPHelper.getWechatUserNickname())
        loginWXAction()
    }

    /**
     * Sends the WeChat profile that WechatInfoSPHelper holds after a successful authorization. Id
     * 99 tags the request so handler(msg) can match the reply.
     */
    private fun loginWXAction() {
        var obj = JSONObject();
        obj.put("unionid", WechatInfoSPHelper.getWechatUnionid())
        obj.put("nickname", WechatInfoSPHelper.getWechatUserNickname())
        obj.put("wx_headimg", WechatInfoSPHelper.getWechatHeadimgurl())
        obj.put("sex", WechatInfoSPHelper.getWechatSex())
        obj.put("wx_openid", WechatInfoSPHelper.getWechatOpenid())
        HttpUtil.getInstance().postJson(Config.IP + "/Account/wx_login", obj.toString(), 99, "", handler)
    }


    override fun handler(msg: Message) {
        var result = msg.obj as String
        when (msg.what) {
            99 -> {
                // The dialog is dismissed before parsing, so it closes whether the reply succeeds,
                // reports a server error or fails to parse.
                loadingDialog!!.dismiss()
                try {
                    var json = JSONObject(result)
                    if (json.getInt("code") == 200) {
                        var data = json.optJSONObject("data")
                        var uid = data.optInt("uid")
                        var userType = data.optInt("user_type")
                        var token = data.optString("token")
                        var isBang = data.optInt("is_bang")
                        // The user type is saved in both branches; uid and token are saved only
                        // when the account goes straight to MainActivity.
                        Share.saveUserType(this@WeiLoginActivity,userType)
                        // With is_bang equal to 2, BangMobileActivity receives the token, uid and
                        // WeChat profile to finish login, and nothing but the user type is stored
                        // here. Any other value, such as 1, takes the else branch.
                        if (isBang == 2) {
                            var intent = Intent(this@WeiLoginActivity, BangMobileActivity::class.java)
                            intent.putExtra("token", token)
                            intent.putExtra("unionid", WechatInfoSPHelper.getWechatUnionid())
                            intent.putExtra("headimgurl", WechatInfoSPHelper.getWechatHeadimgurl())
                            intent.putExtra("nickname", WechatInfoSPHelper.getWechatUserNickname())
                            intent.putExtra("uid", uid)
                            startActivity(intent)
                            finish()
                        } else {
                            Share.saveWei(this@WeiLoginActivity, "1")
                            Share.saveUid(this@WeiLoginActivity, uid)
                            Share.saveToken(this@WeiLoginActivity, token)
                            // Finishes every tracked activity before MainActivity starts, so back
                            // does not return to the login flow.
                            AppManager.getInstance().finishAllActivity()
                            startActivity(Intent(this@WeiLoginActivity, MainActivity::class.java))
                            finish()
                        }
                    } else {
                        // A non-200 code shows the server's msg text as the toast.
                        showToastShort(json.optString("msg"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showToastShort("提交失败，请稍后再试")
                }
            }
        }
    }


    class LoginHandler(activity: WeiLoginActivity) : Handler() {
        /**
         * Holds the activity weakly so a pending message does not keep a destroyed activity alive;
         * messages are dropped once it has been collected.
         */
        private val mActivityRef: WeakReference<WeiLoginActivity>

        init {
            mActivityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = mActivityRef.get() ?: return
            when (msg.what) {
                // authorization succeeded
                WechatHelper.WECHAT_CHECK_SUCCESS -> {
                    // The observer is removed on either outcome, so each tap registers it once and
                    // the next tap adds it again.
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                    activity.wechatAuthSuccess()
                }
                // authorization failed
                WechatHelper.WECHAT_CHECK_FAILURE -> {
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                    activity.wechatAuthError()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the observer in case the screen closes before authorization reports back.
        WechatHelper.getInstance().removeWechatObserver(mWechatAuthObserver)
    }
}
