/*
 * Offers three map choices and a close button in a full-width bottom dialog, and forwards the
 * chosen map to an optional listener. setMessage only stores lat, lng and address in public
 * fields, and the dialog itself never reads them. Tapping outside does not close the dialog. The
 * map ids call OnClick with the tapped view and then dismiss, while tv_toMain dismisses without
 * any callback.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R

class DaohangDialog : ProDialog {
    var lat: String = ""
    var lng: String = ""
    var address: String = ""

    interface OnClick {
        fun click(view: View?)
    }

    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initLayoutId(): Int = R.layout.dialog_daohang

    override fun initWindow() {
        val lp = window!!.attributes
        lp.width = Apps.getPhoneWidth()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window!!.attributes = lp
        window!!.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {

    }

    override fun initView() {
        setOnClickListener(R.id.text_gaode)
        setOnClickListener(R.id.text_baidu)
        setOnClickListener(R.id.text_tengxun)
        setOnClickListener(R.id.tv_toMain)
    }

    /**
     * Call this before a map option is tapped, so the stored values are current when the listener
     * runs.
     */
    fun setMessage(lat: String, lng: String, address: String) {
        this.address = address
        this.lng = lng
        this.lat = lat
    }
    override fun onViewClick(v: View) {

        when (v.id) {
            R.id.text_gaode,
            R.id.text_baidu,
            R.id.text_tengxun ->{
                // The listener tells the maps apart by the view id. A null listener means the tap
                // only closes the dialog.
                onClick?.click(v)
                dismiss()
            }
            R.id.tv_toMain ->{
                dismiss()
            }

        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
