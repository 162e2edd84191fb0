/*
 * Runs an SMS-code login screen: the user enters a phone number, passes a captcha dialog to
 * request a code, then submits the number and code once the agreement box is ticked. Both requests
 * go through HttpUtil.postJson with this activity's handler, each tagged with a Config request
 * code, and handler dispatches the replies on msg.what. A successful code request starts a
 * 60-second countdown whose ticks return through the same handler under the tag 1234 and re-enable
 * the send button at zero. A successful login stores token, account, uid and user type in Share
 * and opens MainActivity. The mobile and code fields carry input from the click listeners into the
 * request methods.
 */
package com.valtavia.wxl.chargingpro.act.login

import android.content.Intent
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.valtavia.wxl.chargingpro.MainActivity
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.dialog.CaptChaDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDanDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time

import org.json.JSONObject

class CodeLoginActivity : ProActivity() {

    /**
     * Agreement checkbox state; it starts unticked, is flipped by the image_check listener, and
     * login is refused while it is false.
     */
    var isCheck = false
    /**
     * Counts send-code replies with code 200 during this activity's life; from 3 on, the send
     * button shows TipsDanDialog instead of the captcha, so no further code is requested.
     */
    var yzm_num = 0
    /**
     * Captured from edit_phone when the send or login button is tapped; sendCode, sendLogin and
     * the saved account all read this field rather than the live text box.
     */
    var mobile=""
    var code=""

    override fun setContentView(): Int {
        return R.layout.act_code_login
    }

    override fun initData() {
    }

    override fun initView() {
        setStatusBar(R.color.app_bg)
        // The watcher reruns checkView after every edit so the clear icon shows only while the
        // phone box has text; the call below sets the initial state.
        findViewById<MediumEditView>(R.id.edit_phone).addTextChangedListener(mTextWatcher)
        checkView()
        // Closing the other login screens leaves only this one in AppManager's stack when the user
        // switches login mode.
        AppManager.getInstance().finishActivity(WeiLoginActivity::class.java)
        AppManager.getInstance().finishActivity(PwdLoginActivity::class.java)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }
        findViewById<MediumTextView>(R.id.text_send_code).setOnClickListener {
            mobile=findViewById<MediumEditView>(R.id.edit_phone).text.toString()
            if (mobile.isEmpty()){
                showToastShort("请输入登录手机号")
            }else{
                // Only numbers shorter than 11 characters are rejected here; longer input passes.
                if (mobile.length < 11){
                    showToastShort("请输入正确的手机号")
                }else{
                    if(yzm_num >= 3){
                        TipsDanDialog(this@CodeLoginActivity,object :TipsDanDialog.OnClick{
                            override fun click(view: View?) {

                            }
                        }).show()
                    }else{
                        // The code is requested only from the captcha dialog's callback, not
                        // directly from the tap.
                        CaptChaDialog(this@CodeLoginActivity,object :CaptChaDialog.OnClick{
                            override fun click(view: View?) {
                                sendCode()
                            }
                        }).show()
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.image_clear).setOnClickListener {
            findViewById<MediumEditView>(R.id.edit_phone).setText("")
        }
        findViewById<MediumTextView>(R.id.textLogin).setOnClickListener {
            mobile=findViewById<MediumEditView>(R.id.edit_phone).text.toString()
            code=findViewById<MediumEditView>(R.id.edit_code).text.toString()
            if (mobile == ""){
                showToastShort("请输入登录手机号")
            }else{
                if (mobile.length < 11){
                    showToastShort("请输入正确的手机号")
                }else{
                    if (code==""){
                        showToastShort("请输入短信验证码")
                    }else{
                        // The checks run in the order phone, length, code, agreement, and only the
                        // first failing one shows a toast.
                        if (!isCheck){
                            showToastShort("请阅读并勾选本页服务协议")
                        }else{
                            sendLogin()
                        }
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.image_check).setOnClickListener {
            isCheck = !isCheck
            if (isCheck){
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.xieyi_yes)
            }else{
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.xieyi_not)
            }
        }
        findViewById<MediumTextView>(R.id.text_xieyi2).setOnClickListener {
            // The "type" extra is "2" for text_xieyi2 and "1" for text_xieyi1, which is how
            // WebViewActivity is told which agreement to open.
            var intent = Intent(this@CodeLoginActivity,WebViewActivity::class.java)
            intent.putExtra("type","2")
            startActivity(intent)
        }
        findViewById<MediumTextView>(R.id.text_xieyi1).setOnClickListener {
            var intent = Intent(this@CodeLoginActivity,WebViewActivity::class.java)
            intent.putExtra("type","1")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.linear_wei_login).setOnClickListener {
            onIntent(WeiLoginActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.linear_phone_login).setOnClickListener {
            onIntent(PhoneOneActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.linear_pwd_login).setOnClickListener {
            onIntent(PwdLoginActivity::class.java)
        }
    }

    /**
     * Called once from initView and then from mTextWatcher after each change.
     */
    fun checkView(){
        if (findViewById<MediumEditView>(R.id.edit_phone).text.toString()==""){
            findViewById<ImageView>(R.id.image_clear).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.image_clear).visibility = View.VISIBLE
        }
    }

    internal fun sendCode(){
        val json = JSONObject()
        json.put("mobile",mobile)
        // Both the code request and the login request send type 1.
        json.put("type",1)
        HttpUtil.getInstance().postJson(Config.GET_CODE_URL,json.toString(),Config.GET_CODE_CODE,"",handler)
        // The loading dialog is dismissed in handler when the GET_CODE_CODE reply arrives.
        loadingDialog!!.show()
    }

    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            checkView()
        }
    }

    private fun sendLogin(){
        val json = JSONObject()
        json.put("mobile",mobile)
        json.put("yzm",code)
        json.put("type",1)
        HttpUtil.getInstance().postJson(Config.LOGIN_CODE_URL, json.toString(), Config.LOGIN_CODE_CODE,"", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // Every message is read as a String reply, including countdown ticks.
        val result = msg.obj as String
        val what = msg.what
        if (what == Config.GET_CODE_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(result)
            // This local code shadows the field that holds the typed SMS code.
            val code = json.optInt("code")
            if (code == 200){
                // Only successful sends count toward the limit of 3 checked in the send listener.
                yzm_num ++
                showToastShort("验证码已发送到您的手机，请注意查收")
                // The button stays unclickable until a tick whose arg1 is 0 or less restores it.
                findViewById<MediumTextView>(R.id.text_send_code).setClickable(false)
                // The 1234 tag passed here is the what value matched by the next branch.
                Time(60,1234,handler).start()
            }
        }else if (what == 1234){
            // arg1 holds the seconds left; a positive value is shown on the button, so 45 becomes
            // "45秒后可重发".
            val s = msg.arg1
            if (s > 0){
                findViewById<MediumTextView>(R.id.text_send_code).setText(s.toString()+"秒后可重发")
            }else{
                findViewById<MediumTextView>(R.id.text_send_code).setText("重发验证码")
                findViewById<MediumTextView>(R.id.text_send_code).setClickable(true)
            }
        }else if(what == Config.LOGIN_CODE_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(result)
            val code = json.optInt("code")
            // For any other status ProHandler has already shown the server's msg.
            if (code == 200){
                val data = json.optJSONObject("data")!!
                val token = data.optString("token")
                val uid = data.optInt("uid")
                val user_type = data.optInt("user_type")
                // The account saved is the number typed at login, not a value from the reply; all
                // four values are stored before MainActivity is opened.
                Share.saveToken(this@CodeLoginActivity,token)
                Share.saveAccount(this@CodeLoginActivity,mobile)
                Share.saveUid(this@CodeLoginActivity,uid)
                Share.saveUserType(this@CodeLoginActivity,user_type)
                onIntent(MainActivity::class.java)
            }
        }
    }

}
