/*
 * Lets the user change the password after confirming an SMS code sent to the stored account
 * number. A captcha dialog gates each code request, and one shared text watcher keeps the submit
 * button enabled only while all three fields are filled. Network replies and countdown ticks all
 * come back through handler, which tells them apart by msg.what. Submitting reads the fields into
 * the activity's properties, and sendEdit posts them.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.text.Editable
import android.text.TextWatcher
import android.os.Message
import android.view.View

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.dialog.CaptChaDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDanDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.StringUtils
import com.wt.weiutils.utils.Time

import org.json.JSONObject

class ChangePwdActivity:ProActivity() {
    /**
     * Counts only code requests that the server answered with code 200; the send-code click
     * switches to the tip dialog once it reaches three.
     */
    var yzm_num = 0
    /**
     * These hold the values read from the fields on the last submit click, and sendEdit reads them
     * from here.
     */
    var yzm = ""
    var password=""
    var con_password=""
    override fun setContentView(): Int {
        return R.layout.act_change_pwd
    }

    override fun initView() {
        setStatusBar(R.color.white)
        findViewById<MediumEditView>(R.id.edit_password).addTextChangedListener(mTextWatcher)
        findViewById<MediumEditView>(R.id.edit_code).addTextChangedListener(mTextWatcher)
        findViewById<MediumEditView>(R.id.edit_password_sure).addTextChangedListener(mTextWatcher)
        findViewById<MediumTextView>(R.id.textMobile).setText("将发送至" + StringUtils.getMaskNumber(Share.getAccount(this)))
        // Sets the initial button state, since the watcher only fires on later edits.
        checkView()
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_send_code).setOnClickListener {
            // After three sent codes only a tip is shown instead of the captcha
            if (yzm_num>=3){
                // The tip's click does nothing, so once yzm_num reaches three no further code can
                // be requested for the life of this activity.
                TipsDanDialog(this,object :TipsDanDialog.OnClick{
                    override fun click(view: View?) {

                    }
                }).show()
            }else{
                // sendCode runs only from the captcha dialog's callback, never straight from the
                // button.
                CaptChaDialog(this,object : CaptChaDialog.OnClick{
                    override fun click(view: View?) {
                        sendCode()
                    }
                }).show()
            }
        }
        // An empty code is rejected before a mismatch; empty passwords need no check here because
        // checkView keeps the button disabled while any field is empty.
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            yzm = findViewById<MediumEditView>(R.id.edit_code).text.toString()
            password = findViewById<MediumEditView>(R.id.edit_password).text.toString()
            con_password = findViewById<MediumEditView>(R.id.edit_password_sure).text.toString()
            if (yzm.equals("")){
                showToastShort("请输入短信验证码")
                return@setOnClickListener
            }
            // For example, "abc1" and "abc2" stop here with a toast; nothing else about the
            // password's content or length is checked.
            if (!con_password.equals(password)){
                showToastShort("两次密码输入不一致")
                return@setOnClickListener
            }
            sendEdit()
        }
    }


    private fun sendEdit() {
        val obj = JSONObject()
        obj.put("token", Share.getToken(this))
        obj.put("uid", Share.getUid(this))
        obj.put("yzm", yzm)
        obj.put("password", password)
        obj.put("con_password", con_password)
        obj.put("type", 3)
        // The reply arrives in handler with what equal to USER_EDIT_CODE, and that branch
        // dismisses the loading dialog shown next.
        HttpUtil.getInstance().postJson(
            Config.USER_EDIT_URL,
            obj.toString(),
            Config.USER_EDIT_CODE,
            "",
            handler
        )
        // Requires loadingDialog to be set by ProActivity; the !! throws if it is null.
        loadingDialog!!.show()
    }


    fun sendCode() {
        val obj = JSONObject()
        // This is the same stored account that initView shows masked in textMobile.
        obj.put("mobile", Share.getAccount(this))
        obj.put("type", 1)
        HttpUtil.getInstance().postJson(
            Config.GET_CODE_URL,
            obj.toString(),
            Config.GET_CODE_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        if (msg.what == Config.GET_CODE_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(result)
            // Any other code only closes the loading dialog: no toast, no countdown, and yzm_num
            // stays the same.
            if (obj.optInt("code") == 200) {
                yzm_num++
                showToastShort("验证码已发送到您的手机，请注意查收")
                // Blocking clicks prevents a second request during the countdown; the 1234 branch
                // allows them again when the time runs out.
                findViewById<MediumTextView>(R.id.text_send_code).setClickable(false)
                // 60 second countdown, ticks arrive as message 1234
                Time(60, 1234, handler).start()
            }
        } else if (msg.what == 1234) {
            // arg1 holds the remaining seconds. For example, 42 shows "42秒后可重发", and 0 or less
            // restores the resend label and clickability.
            val time = msg.arg1
            if (time > 0) {
                findViewById<MediumTextView>(R.id.text_send_code).text = time.toString() + "秒后可重发"
            } else {
                findViewById<MediumTextView>(R.id.text_send_code).text = "重发验证码"
                findViewById<MediumTextView>(R.id.text_send_code).setClickable(true)
            }
        } else if (msg.what == Config.USER_EDIT_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(result)
            // Success closes the screen; a failed reply leaves the form unchanged and shows no
            // message.
            if (obj.optInt("code") == 200) {
                finish()
            }
        }

    }
    /**
     * For example, if the code and password are filled but the confirmation is empty, the button
     * gets the faded background and stays disabled.
     */
    fun checkView(){
        if (!findViewById<MediumEditView>(R.id.edit_password_sure).text.toString().equals("")
            &&!findViewById<MediumEditView>(R.id.edit_password).text.toString().equals("")
            &&!findViewById<MediumEditView>(R.id.edit_code).text.toString().equals("")){
            findViewById<MediumTextView>(R.id.text_submit).setBackgroundResource(R.drawable.btn_03ac4c_11)
            findViewById<MediumTextView>(R.id.text_submit).setEnabled(true)
        }else{
            findViewById<MediumTextView>(R.id.text_submit).setEnabled(false)
            findViewById<MediumTextView>(R.id.text_submit).setBackgroundResource(R.drawable.btn_03ac4c_11_tou)
        }
    }
    /**
     * All three fields share this one instance, so an edit to any field re-checks all three
     * through checkView.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            checkView()
        }
    }
}
