/*
 * Shows a centered agreement prompt whose text links to two web pages and whose two buttons both
 * report to one listener. initView builds two spannable pieces, marks the bracketed titles as
 * clickable and colored, and then joins them into one text. Each link opens WebViewActivity with a
 * "type" extra of "1" or "2". Both button ids are handled in onViewClick, which calls the optional
 * OnClick and then dismisses. The OnClick comes from the constructor or from setOnClickListener.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.login.WebViewActivity

/**
 * 隐私协议
 */
class AgreementDialog : ProDialog {
    interface OnClick {
        fun click(view: View?)
    }

    /**
     * Optional: when null, the buttons still close the dialog but no callback runs.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initLayoutId(): Int = R.layout.dialog_xieyi

    override fun initWindow() {
        val lp = window!!.attributes
        // Integer division runs first: a width of 1080 gives 1080 / 4 = 270, times 3 = 810 pixels,
        // and 1082 also gives 810.
        lp.width = Apps.getPhoneWidth() / 4 * 3
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {}

    override fun initView() {
        setOnClickListener(R.id.tv_toMain)
        setOnClickListener(R.id.text_order_sure)
        val agreementPart = SpannableStringBuilder()
        val privacyPart = SpannableStringBuilder()
        val wholeText = SpannableStringBuilder()
        agreementPart.append("请您务必审慎阅读、充分理解“").append("《用户服务协议》").append("、")
        privacyPart.append("《隐私政策》").append("\"（尤其是加粗划线的内容）并确定了解我们对您个人信息的处理规则。如果您不同意相关协议或其中任何条款约定，您应立即停止使用。未经您的授权，我们不会收集您的信息，同时也不会向第三方共享或提供您的信息。")
        // Indices 14 to 22 cover the eight characters of 《用户服务协议》, which follow a 14-character
        // lead-in, so editing the lead-in shifts this range.
        agreementPart.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("type", "1")
                context.startActivity(intent)
            }
        },14,22,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementPart.setSpan(ForegroundColorSpan(Color.parseColor("#03AC4C")), 14,22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the links
        // still render but do nothing.
        findViewById<TextView>(R.id.text_info_xieyi).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.text_info_xieyi).text = agreementPart
        // Indices 0 to 6 cover the six characters of 《隐私政策》 at the start of this piece.
        privacyPart.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("type", "2")
                context.startActivity(intent)
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.text_info_xieyi).text = privacyPart
        privacyPart.setSpan(ForegroundColorSpan(Color.parseColor("#03AC4C")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appending copies the spans already set on each piece, so both pieces' spans must be
        // added before this line to appear in the final text.
        wholeText.append(agreementPart).append(privacyPart)
        findViewById<TextView>(R.id.text_info_xieyi).text = wholeText
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_order_sure,
            R.id.tv_toMain -> {
                // Both buttons give the same callback, so a listener tells them apart by the view
                // id.
                onClick?.click(v)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
