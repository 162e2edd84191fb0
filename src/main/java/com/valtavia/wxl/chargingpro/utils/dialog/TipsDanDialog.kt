/*
 * Shows a centered message dialog with one button that outside touches cannot close; the caller
 * sets its text through setTips and setSure and may supply an OnClick callback at construction or
 * later. Pressing the button runs the callback, if any, and then closes the dialog.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.wt.weiutils.assets.MediumTextView

/**
 * 提示弹窗（单个确定按钮）
 */
class TipsDanDialog : ProDialog {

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
        // Integer division comes first, so a 1080-pixel screen gives 270 * 3 = 810, and 1081 also
        // gives 810.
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
        // Registers the button with the base dialog's click handling so its taps reach
        // onViewClick.
        setOnClickListener(R.id.textChange)
    }

    override fun initData() {

    }

    fun setTips(content: String) {
        findViewById<MediumTextView>(R.id.textContent).text = content
    }

    fun setSure(title: String) {
        findViewById<MediumTextView>(R.id.textChange).text = title
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.textChange -> {
                // The callback runs before dismiss, so it sees the dialog still showing; with no
                // callback set, the tap only closes the dialog.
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

    override fun initLayoutId(): Int = R.layout.dialog_tips_dan
}
