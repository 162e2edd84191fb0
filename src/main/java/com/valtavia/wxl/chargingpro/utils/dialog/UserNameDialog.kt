/*
 * Centered nickname-editing dialog: setNickname seeds the text field, a TextWatcher copies every
 * edit into username, and confirm hands that value to the callback. Confirm refuses an empty name
 * with a toast and stays open. Both confirm and cancel hide the soft keyboard before dismissing,
 * and only confirm invokes the callback.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.utils.CustomToast

class UserNameDialog : ProDialog {

    interface OnClick {
        fun click(username: String)
    }

    private var onClick: OnClick? = null

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        val layoutParams = window!!.attributes
        // Four fifths of the screen width, with the integer division first, so 1080 gives 216 * 4
        // = 864.
        layoutParams.width = (Apps.getPhoneWidth() / 5) * 4
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
    }

    fun setTitleTop(title: String) {
        findViewById<BoldTextView>(R.id.text_title).text = title
    }

    fun setNickname(username: String) {
        // username is also assigned directly, so it matches the field whether or not the watcher
        // fires for this setText.
        this.username = username
        findViewById<MediumEditView>(R.id.edit_username).setText(username)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    var username = ""
    var data = ""

    override fun initView() {
        findViewById<MediumEditView>(R.id.edit_username).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the field again rather than s, so after every change username mirrors the
                // visible text.
                username = findViewById<MediumEditView>(R.id.edit_username).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun initData() {
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.tv_confirm)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The decor view's window token identifies this dialog's window, so the keyboard
                // opened for the field is closed before dismissing.
                imm.hideSoftInputFromWindow(window!!.decorView.windowToken, 0)
                dismiss()
            }
            R.id.tv_confirm -> {
                // Only the exact empty string is rejected; a name made of spaces passes through
                // unchanged.
                if (username == "") {
                    CustomToast.showToast(context, Gravity.CENTER, 0, "昵称不能为空")
                    return
                }
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window!!.decorView.windowToken, 0)
                onClick?.click(username)
                dismiss()
            }
        }
    }

    override fun initLayoutId(): Int = R.layout.dialog_edit_username
}
