/*
 * Shows a slide captcha in a near-full-width centered dialog and reports a pass to an optional
 * listener. initData attaches the Captcha listener. A pass calls OnClick with the Captcha view and
 * dismisses the dialog, while a failure only logs and returns a message. Tapping outside does not
 * close the dialog, so it stays until the captcha is passed or it is dismissed or cancelled some
 * other way.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.luozm.captcha.Captcha
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R

/**
 * 验证码
 */
class CaptChaDialog: ProDialog {
    interface OnClick {
        fun click(view: View?)
    }
    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context){
        this.onClick = click
    }
    private var onClick: OnClick? = null
    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }
    override fun initLayoutId(): Int = R.layout.dialog_captcha

    override fun initWindow() {
        val lp = window!!.attributes
        // 100 pixels narrower than Apps.getPhoneWidth(), so a width of 1080 gives 980.
        lp.width = Apps.getPhoneWidth() - 100
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {

    }

    override fun initData() {
        findViewById<Captcha>(R.id.captCha).setCaptchaListener(object : Captcha.CaptchaListener {
            // The returned strings go back to the Captcha library as its result text. A pass is
            // the only case here that closes the dialog.
            override fun onAccess(time: Long): String {
                if (onClick != null) {
                    onClick!!.click(findViewById<Captcha>(R.id.captCha))
                }
                dismiss()
                return "验证通过"
            }

            override fun onFailed(num: Int): String {
                // Logs num from the library and leaves the dialog open for another try.
                Log.d("dddd", "onFailed: $num")
                return "验证失败"
            }

            override fun onMaxFailed(): String {
                return "验证失败"
            }
        })
    }

    override fun onViewClick(v: View) {
        when (v.id) {

        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
