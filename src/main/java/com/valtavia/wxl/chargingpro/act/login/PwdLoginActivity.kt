/*
 * Password login screen: it checks the typed account, password and agreement checkbox, then posts
 * them as JSON and handles the asynchronous reply in `handler`. The login click stores the inputs
 * in `mobile` and `password`. `postLogin` sends them, and `handler` later reads `mobile` again to
 * save it as the account. A reply with code 200 saves the session values through `Share` and opens
 * `MainActivity`. Code 299 shows a dialog that can dial a number taken from the reply, which goes
 * through the CALL_PHONE permission flow.
 */
package com.valtavia.wxl.chargingpro.act.login

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import com.valtavia.wxl.chargingpro.MainActivity
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_pwd_login.*
import org.json.JSONObject

class PwdLoginActivity : ProActivity() {
    /**
     * Agreement state starts false, so login is refused until `image_check` is tapped; the
     * checkbox icon is switched to match on every toggle.
     */
    var isCheck = false
    /**
     * Permission checked before dialing from the login error dialog, and requested if not held.
     */
    private val permissionsGroups = arrayOf<String>(Manifest.permission.CALL_PHONE)
    /**
     * Filled on each login click; `handler` saves this value as the account after a 200 reply.
     */
    var mobile = ""
    var password = ""

    override fun initData() {

    }

    override fun initView() {
        setStatusBar(R.color.app_bg)
        // Asks AppManager to finish the other login screens when this one is built.
        AppManager.getInstance().finishActivity(CodeLoginActivity::class.java)
        AppManager.getInstance().finishActivity(WeiLoginActivity::class.java)
    }

    override fun initListener() {
        imageBack.setOnClickListener { finish() }
        linear_wei_login.setOnClickListener { onIntent(WeiLoginActivity::class.java) }
        linear_phone_login.setOnClickListener { onIntent(PhoneOneActivity::class.java) }
        linear_code_login.setOnClickListener { onIntent(CodeLoginActivity::class.java) }
        // The checks run in order: empty account, then empty password, then unchecked agreement.
        // The first one that fails shows a toast and returns, so `postLogin` runs only when all
        // pass; input of only spaces is not empty and passes.
        textLogin.setOnClickListener {
            mobile = "${edit_phone.text}"
            password = "${edit_password.text}"
            if (mobile == "") {
                showToastShort("请输入登录账号")
                return@setOnClickListener
            }
            if (password == "") {
                showToastShort("请输入登录密码")
                return@setOnClickListener
            }
            if (isCheck == false) {
                showToastShort("请先同意用户协议和隐私政策")
                return@setOnClickListener
            }
            postLogin()
        }
        image_check.setOnClickListener {
            isCheck = !isCheck
            if (isCheck)
                image_check.setImageResource(R.drawable.xieyi_yes)
            else
                image_check.setImageResource(R.drawable.xieyi_not)
        }
        image_see.setOnClickListener {
            // Alternates the input type between 128 and 129 and swaps the eye icon to match.
            if (edit_password.inputType == 128) {
                edit_password.inputType = 129
                image_see.setImageResource(R.drawable.eye_close)
            } else {
                edit_password.inputType = 128
                image_see.setImageResource(R.drawable.eye_open)
            }
            // Puts the cursor after the last character once the input type has changed.
            edit_password.setSelection("${edit_password.text}".length)
        }
        // The "type" extra picks the page that WebViewActivity titles and requests: "2" here and
        // "1" below.
        text_xieyi2.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type", "2")
            startActivity(intent)
        }
        text_xieyi1.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type", "1")
            startActivity(intent)
        }
    }

    override fun setContentView(): Int {
        return R.layout.act_pwd_login
    }

    /**
     * Uses "msg" as the dialog text and "data" as the phone number. Tapping `textChange` dials
     * only if the permission is already held; `onGranted` adds nothing, so after granting the user
     * must tap again.
     */
    private fun showLoginErrorDialog(obj: JSONObject) {
        val msg = obj.optString("msg")
        val manageMobile = obj.optString("data")

        val dialog = TipsDialog(this, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.textChange) {
                    if (isHasPermissions(permissionsGroups))
                        onCallPhone(manageMobile)
                    else
                        hasRequestPermissions(permissionsGroups)
                }

            }

        })
        dialog.show()
        dialog.setTitle("温馨提示")
        dialog.setTips(msg)
        dialog.setSure("立即联系")
        dialog.setCancel("取消")
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    private fun onCallPhone(mobile: String) {
        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:${mobile}")
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        super.onGranted(permissions, all)
    }

    /**
     * After a refusal, this dialog offers the app's settings page so the permission can be enabled
     * there.
     */
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        super.onDenied(permissions, never)
        val dialog = TipsDialog(this, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.textChange) {
                    PermissionPageManagement.goToSetting(this@PwdLoginActivity)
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
     * Sends {"account","password"}; the reply arrives later in `handler` tagged with
     * LOGIN_PWD_CODE, which dismisses the loading dialog shown here.
     */
    private fun postLogin() {
        val obj = JSONObject()
        obj.put("account", mobile)
        obj.put("password", password)

        HttpUtil.getInstance().postJson(
            Config.LOGIN_PWD_URL, obj.toString(),
            Config.LOGIN_PWD_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    /**
     * Only LOGIN_PWD_CODE replies are handled. Other codes dismiss the loading dialog and do
     * nothing else.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        if (msg.what == Config.LOGIN_PWD_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(obj)
            val code = json.optInt("code")
            when (code) {
                200 -> {
                    // The `!!` throws if a 200 reply lacks a "data" object.
                    val data = json.optJSONObject("data")!!
                    val token = data.optString("token")
                    val uid = data.optInt("uid")
                    val userType = data.optInt("user_type")

                    Share.saveToken(this, token)
                    Share.saveAccount(this, mobile)
                    Share.saveUid(this, uid)
                    Share.saveUserType(this, userType)

                    onIntent(MainActivity::class.java)

                }
                299 -> showLoginErrorDialog(json)
            }
        }
    }

}
