/*
 * Lets the user replace the account's phone number with a new one that is confirmed by an SMS
 * code. The send button checks the number and shows a captcha dialog whose click calls sendCode.
 * After three successful sends it shows a notice dialog instead. A successful send starts a
 * 60-second countdown whose ticks arrive in handler under code 1234 and relabel the button. Submit
 * posts the new number and code through sendEdit, and the text watcher keeps the submit button in
 * step with both fields through checkView.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.dialog.CaptChaDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDanDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import org.json.JSONObject

class ChangeMobileActivity : ProActivity() {

    /**
     * Counts successful code sends on this screen. It only ever grows, so once it reaches 3 no
     * further captcha is offered while this activity instance lives.
     */
    var yzm_num = 0

    override fun setContentView(): Int {
        return R.layout.act_change_mobile
    }

    override fun initView() {
        setStatusBar(R.color.white)

        // Both fields share one watcher, so an edit to either one re-runs checkView.
        findViewById<MediumEditView>(R.id.edit_new_mobile).addTextChangedListener(mTextWatcher)
        findViewById<MediumEditView>(R.id.edit_code).addTextChangedListener(mTextWatcher)

        findViewById<MediumTextView>(R.id.textMobile).text = "当前手机号：" + Share.getAccount(this)

        // Runs once while both fields are empty, so the screen opens with submit disabled and the
        // clear icon hidden.
        checkView()
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_clear).setOnClickListener {
            findViewById<MediumEditView>(R.id.edit_new_mobile).setText("")
            checkView()
        }
        findViewById<MediumTextView>(R.id.text_send_code).setOnClickListener {
            if (getMobile().isEmpty()) {
                showToastShort("请输入新手机号")
                return@setOnClickListener
            }
            // Only a minimum length is checked: 11 characters or more pass, so a 12-character
            // entry is accepted too, and no digit check is made.
            if (getMobile().length < 11) {
                showToastShort("请输入正确的手机号")
                return@setOnClickListener
            }
            // After three successful sends, a press shows the notice dialog and makes no request;
            // that dialog's click does nothing.
            if (yzm_num>=3){
                val dialog =  TipsDanDialog(this, object : TipsDanDialog.OnClick {
                    override fun click(view: View?) {
                    }
                })
                dialog.show()
            }else{
                // The code request goes out only from the captcha dialog's click callback.
                val dialog = CaptChaDialog(this, object : CaptChaDialog.OnClick {
                    override fun click(view: View?) {
                        sendCode()
                    }
                })
                dialog.show()
            }
        }
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            if (getMobile().isEmpty()) {
                showToastShort("请输入新手机号")
                return@setOnClickListener
            }
            if (getMobile().length < 11) {
                showToastShort("请输入正确的手机号")
                return@setOnClickListener
            }
            // The code is checked here only for being non-empty; the server decides whether it
            // matches.
            if (getCode().isEmpty()) {
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            sendEdit()
        }
    }

    private fun getMobile(): String {
        return findViewById<MediumEditView>(R.id.edit_new_mobile).text.toString()
    }

    private fun getCode(): String {
        return findViewById<MediumEditView>(R.id.edit_code).text.toString()
    }
    private fun sendEdit() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("yzm", getCode())
        jsonObject.put("mobile", getMobile())
        // Uses the same type value as sendCode.
        jsonObject.put("type", 2)
        HttpUtil.getInstance().postJson(Config.USER_EDIT_URL, jsonObject.toString(), Config.USER_EDIT_CODE, "", handler)
        loadingDialog!!.show()
    }

    internal fun sendCode() {
        val jsonObject = JSONObject()
        // Unlike sendEdit, this request carries no token or uid, only the number and the type.
        jsonObject.put("mobile", getMobile())
        jsonObject.put("type", 2)
        HttpUtil.getInstance().postJson(Config.GET_CODE_URL, jsonObject.toString(), Config.GET_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.GET_CODE_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(result)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // The counter rises only on a 200 reply, so failed sends do not use up the
                    // three tries.
                    yzm_num++
                    showToastShort("验证码已发送到您的手机，请注意查收")
                    // The button stays unclickable until the countdown reaches 0 in the 1234
                    // branch.
                    findViewById<MediumTextView>(R.id.text_send_code).isClickable = false
                    // Time gets 60 seconds, message code 1234 and this handler; the 1234 branch
                    // below reads the seconds left from arg1.
                    Time(60, 1234, handler).start()
                }
            }
            1234 -> {
                // For example, arg1 of 45 shows the 45-second wait label; at 0 the label resets
                // and the button becomes clickable again.
                val secondsLeft = msg.arg1
                if (secondsLeft > 0) {
                    findViewById<MediumTextView>(R.id.text_send_code).text = secondsLeft.toString() + "秒后可重发"
                } else {
                    findViewById<MediumTextView>(R.id.text_send_code).text = "重发验证码"
                    findViewById<MediumTextView>(R.id.text_send_code).isClickable = true
                }
            }
            Config.USER_EDIT_CODE -> {
                loadingDialog!!.dismiss()
                val jsonData = JSONObject(result)
                val code = jsonData.optInt("code")
                if (code == 200) {
                    // The screen closes only on 200. Any other code leaves it open, with the
                    // server's msg shown by ProHandler.
                    finish()
                }
            }
            else -> {
            }
        }
    }
    /**
     * Submit is enabled only when both fields are non-empty. The clear icon shows whenever the
     * phone field, which it clears, is non-empty.
     */
    fun checkView(){
        // For example, a typed number with an empty code field gives a disabled button with the
        // faded background.
        if (getMobile().isNotEmpty()&&getCode().isNotEmpty()) {
            findViewById<MediumTextView>(R.id.text_submit).setBackgroundResource(R.drawable.btn_03ac4c_11)
            findViewById<MediumTextView>(R.id.text_submit).isEnabled = true
        }else{
            findViewById<MediumTextView>(R.id.text_submit).isEnabled = false
            findViewById<MediumTextView>(R.id.text_submit).setBackgroundResource(R.drawable.btn_03ac4c_11_tou)
        }
        findViewById<ImageView>(R.id.image_clear).visibility = if (getMobile().isNotEmpty()) View.VISIBLE else View.GONE
    }
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Only afterTextChanged does any work, and it runs after each edit of either field.
            checkView()
        }
    }
}
