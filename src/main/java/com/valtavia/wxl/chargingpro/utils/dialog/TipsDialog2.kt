/*
 * Shows a centered single-button notice dialog whose title, message and button text can each be
 * set with or without a text color, and whose message alignment can be changed. The button id is
 * registered in initView; a tap runs the optional OnClick callback and then dismisses. Outside
 * touches are disabled in initWindow.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView

/**
 * 提示按钮弹窗2(只有一个按钮)
 */
class TipsDialog2 : ProDialog {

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
        // Width is three quarters of the screen, rounded down by the integer division, and the
        // height follows the layout content.
        layoutParams.width = (Apps.getPhoneWidth() / 4) * 3
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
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

    /**
     * color is an ARGB int as setTextColor expects, not a resource id; an R.color id passed here
     * would be read as a raw color value.
     */
    fun setTitle(title: String, color: Int) {
        findViewById<BoldTextView>(R.id.textTitle).text = title
        findViewById<BoldTextView>(R.id.textTitle).setTextColor(color)
    }

    fun setTips(content: String) {
        findViewById<MediumTextView>(R.id.textContent).text = content
    }

    fun setTips(content: String, color: Int) {
        findViewById<MediumTextView>(R.id.textContent).text = content
        findViewById<MediumTextView>(R.id.textContent).setTextColor(color)
    }

    /**
     * gravity takes android.view.Gravity flags, for example Gravity.START to left-align a long
     * message.
     */
    fun setTipsGravity(gravity: Int) {
        findViewById<MediumTextView>(R.id.textContent).gravity = gravity
    }

    fun setConfirmText(title: String) {
        findViewById<MediumTextView>(R.id.textKnow).text = title
    }

    fun setConfirmText(title: String, color: Int) {
        findViewById<MediumTextView>(R.id.textKnow).text = title
        findViewById<MediumTextView>(R.id.textKnow).setTextColor(color)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.textKnow -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }

    /**
     * Unlike the other tips dialogs, click takes a non-null View, so Kotlin implementers never
     * receive null.
     */
    interface OnClick {
        fun click(view: View)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int = R.layout.dialog_tips2
}
