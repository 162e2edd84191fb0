/*
 * Binds a phone number to an account by way of an SMS code, using the token, unionid and uid
 * passed in by the launching intent. Tapping send opens a captcha dialog whose confirmation calls
 * sendCode, until three codes have been sent successfully. After that a tips dialog opens instead
 * and no code is sent. A successful send starts a 60-second countdown that arrives as messages
 * with what 1234 and keeps the send button unclickable. The login button posts phone, code and the
 * intent values. On success handler saves the returned credentials and moves on to MainActivity.
 */
package com.valtavia.wxl.chargingpro.act.login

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
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time

import org.json.JSONObject

class CodeBangActivity : ProActivity() {
    /**
     * Counts successful code sends only, and is incremented in the GET_CODE_CODE branch. Once it
     * reaches 3, the send button shows TipsDanDialog instead of the captcha.
     */
    var yzm_num = 0
    var unionid = ""
    var mobile = ""
    var code = ""
    override fun initView() {
        setStatusBar(R.color.app_bg)
        findViewById<MediumEditView>(R.id.edit_phone).addTextChangedListener(mTextWatcher)
        // Sets the clear icon for the initial, usually empty, text, since the watcher fires only
        // on later edits.
        checkView()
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

    override fun initData() {
        findViewById<BoldTextView>(R.id.textTitle).text = "绑定手机"
        findViewById<MediumTextView>(R.id.textContent).text = "为了您的账户安全，请绑定常用手机"
        findViewById<LinearLayout>(R.id.linear_xieyi).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linear_three).visibility = View.GONE
        // token and uid are not declared in this class, so these assignments write inherited
        // fields that sendLogin later puts into the request body.
        token = intent.getStringExtra("token").toString()
        unionid = intent.getStringExtra("unionid").toString()
        // Falls back to 0 when the intent has no uid extra.
        uid = intent.getIntExtra("uid", 0)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }
        findViewById<MediumTextView>(R.id.text_send_code).setOnClickListener {
            // The number is captured here, so sendCode posts the value from the moment of this tap
            // even if the box changes while the captcha is open.
            mobile = findViewById<MediumEditView>(R.id.edit_phone).text.toString()
            if (mobile.equals("")) {
                showToastShort("请输入绑定手机号")
                return@setOnClickListener
            }
            if (yzm_num >= 3) {
                TipsDanDialog(this@CodeBangActivity, object : TipsDanDialog.OnClick {
                    override fun click(view: View?) {
                    }

                }).show()
            } else {
                CaptChaDialog(this@CodeBangActivity, object : CaptChaDialog.OnClick {
                    override fun click(view: View?) {
                        //发送验证码的接口
                        sendCode()
                    }

                }).show()
            }

        }
        findViewById<ImageView>(R.id.image_clear).setOnClickListener {
            findViewById<MediumEditView>(R.id.edit_phone).setText("")
        }
        findViewById<MediumTextView>(R.id.textLogin).setOnClickListener {
            mobile = findViewById<MediumEditView>(R.id.edit_phone).text.toString()
            code = findViewById<MediumEditView>(R.id.edit_code).text.toString()
            if (mobile.equals("")) {
                showToastShort("请输入绑定手机号")
                return@setOnClickListener
            }
            if (code.equals("")) {
                showToastShort("请输入短信验证码")
                return@setOnClickListener
            }
            sendLogin()
        }
    }

    fun checkView() {
        if (findViewById<MediumEditView>(R.id.edit_phone).text.toString().equals("")) {
            findViewById<ImageView>(R.id.image_clear).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.image_clear).visibility = View.VISIBLE
        }
    }


    /**
     * Posts the stored mobile with type 1 and shows the loading dialog. The reply is handled in
     * the GET_CODE_CODE branch.
     */
    fun sendCode() {
        val jsonObject = JSONObject().apply {
            put("mobile", mobile)
            put("type", 1)
        }

        HttpUtil.getInstance().postJson(
            Config.GET_CODE_URL, jsonObject.toString(),
            Config.GET_CODE_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    /**
     * Every field comes from state set earlier: mobile and code from the login tap, and token, uid
     * and unionid from initData.
     */
    private fun sendLogin() {
        val jsonObject = JSONObject().apply {
            put("mobile", mobile)
            put("yzm", code)
            put("token", token)
            put("uid", uid)
            put("unionid", unionid)
            put("type", 1)
        }

        HttpUtil.getInstance().postJson(
            Config.BANG_MOBILE_URL, jsonObject.toString(),
            Config.BANG_MOBILE_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    /**
     * Handles three kinds of message: the code-send reply, countdown ticks tagged 1234, and the
     * binding reply.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.GET_CODE_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                val code = json.optInt("code")
                if (code == 200) {
                    yzm_num++
                    showToastShort("验证码已发送到您的手机，请注意查收")
                    // Stays unclickable until the countdown branch below sees a remaining time of
                    // 0 in arg1.
                    findViewById<MediumTextView>(R.id.text_send_code).isClickable = false
                    Time(60, 1234, handler).start()
                }
            }
            1234 -> {
                val time = msg.arg1
                // Each tick shows the remaining seconds, for example 45 gives "45秒后可重发". A value
                // of 0 or less restores the label and clickability.
                if (time > 0) {
                    findViewById<MediumTextView>(R.id.text_send_code).text =
                        "${time}秒后可重发"
                } else {
                    findViewById<MediumTextView>(R.id.text_send_code).text = "重发验证码"
                    findViewById<MediumTextView>(R.id.text_send_code).isClickable = true
                }
            }
            Config.BANG_MOBILE_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                val code = json.optInt("code")
                // This local msg shadows the Message parameter for the rest of the branch.
                val msg = json.optString("msg")
                if (code == 200) {
                    showToastShort(msg)
                    // The !! throws if a 200 reply has no data object.
                    val data = json.optJSONObject("data")!!
                    val token = data.optString("token")
                    val uid = data.optInt("uid")
                    val userType=data.optInt("user_type")
                    Share.saveToken(this, token)
                    Share.saveAccount(this, mobile)
                    Share.saveUid(this, uid)
                    Share.saveUserType(this,userType)
                    // finish removes this screen, so Back from MainActivity does not return to the
                    // binding form.
                    onIntent(MainActivity::class.java)
                    finish()
                }
            }
            else -> {}
        }
    }

    override fun setContentView(): Int {
        return R.layout.act_code_login
    }
}
