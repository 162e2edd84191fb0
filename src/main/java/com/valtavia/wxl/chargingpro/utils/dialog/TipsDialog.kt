/*
 * Shows a centered two-button confirmation dialog whose title, message, cancel text and confirm
 * text are set by the caller. Both buttons go to the same OnClick callback and then close the
 * dialog, so the receiver tells them apart by the clicked view's id. Touching outside does not
 * close it.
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
 * 提示按钮弹窗（取消、确定）
 */
class TipsDialog : ProDialog {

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
        // Three quarters of the screen width, rounded down by the integer division before the
        // multiply, so 1080 gives 810.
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
        // Both button ids are registered so their taps arrive in onViewClick.
        setOnClickListener(R.id.textCancel)
        setOnClickListener(R.id.textChange)
    }

    override fun initData() {

    }

    fun setTitle(title: String) {
        findViewById<BoldTextView>(R.id.textTitle).text = title
    }

    fun setTips(content: String) {
        findViewById<MediumTextView>(R.id.textContent).text = content
    }

    fun setCancel(title: String) {
        findViewById<MediumTextView>(R.id.textCancel).text = title
    }

    fun setSure(title: String) {
        findViewById<MediumTextView>(R.id.textChange).text = title
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Cancel and confirm run identical code; only the view passed to click differs, with
            // R.id.textCancel here and R.id.textChange below.
            R.id.textCancel -> {
                onClick?.click(v)
                dismiss()
            }
            R.id.textChange -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }

    /**
     * Receives the tapped button while the dialog is still showing, just before it is dismissed.
     */
    interface OnClick {
        fun click(view: View?)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int = R.layout.dialog_tips
}
