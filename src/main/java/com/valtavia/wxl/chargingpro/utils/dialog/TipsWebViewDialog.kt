/*
 * Shows a centered dialog with a title, an HTML message rendered in a WebView and one confirm
 * button. The window is sized to fixed fractions of the screen rather than to its content. A
 * button tap runs the optional callback and then dismisses.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.utils.StringUtils
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView

/**
 * 网页内容提示弹窗（标题 + 网页内容 + 一个按钮）
 */
class TipsWebViewDialog : ProDialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    private var onClick: OnClick? = null

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    override fun initWindow() {
        val layoutParams = window!!.attributes
        layoutParams.width = (Apps.getPhoneWidth() / 4) * 3
        // Half the screen height, so 2340 pixels gives 1170; unlike the sibling tips dialogs, this
        // method does not set touch-outside behavior and leaves it as the base dialog sets it.
        layoutParams.height = Apps.getPhoneHeight() / 2
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.textKnow)
    }

    override fun initData() {

    }

    fun setTitle(title: String) {
        findViewById<BoldTextView>(R.id.textTitle).text = title
    }

    fun setTitle(title: String, color: Int) {
        findViewById<BoldTextView>(R.id.textTitle).text = title
        findViewById<BoldTextView>(R.id.textTitle).setTextColor(color)
    }

    fun setTips(content: String) {
        // The content is passed through StringUtils.getHtmlData before loading.
        // loadDataWithBaseURL gives relative URLs in it a host to resolve against, and the UTF-8
        // argument lets non-ASCII text display correctly.
        val htmlData = StringUtils.getHtmlData(content)
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("http://webhost.net", htmlData, "text/html", "UTF-8", null)
    }

    fun setConfirmText(title: String) {
        findViewById<MediumTextView>(R.id.textKnow).text = title
    }

    fun setConfirmText(title: String, color: Int) {
        findViewById<MediumTextView>(R.id.textKnow).text = title
        findViewById<MediumTextView>(R.id.textKnow).setTextColor(color)
    }

    /**
     * Only the confirm button is registered, so this is the sole id handled.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.textKnow -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(view: View?)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int = R.layout.dialog_webview_tips
}
