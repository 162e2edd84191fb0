/*
 * Collects a comment in a full-width bottom dialog and passes the non-empty text to the required
 * OnClick callback. initData shows the keyboard after a short delay. initView keeps a live
 * character count and wires the keyboard send action, and onViewClick handles the confirm button.
 * Both submit paths reject an empty string with a toast and keep the dialog open. Otherwise they
 * hide the keyboard, call click with the text and dismiss.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView

class CommentDialog(context: Context,private val onClick: OnClick) : ProDialog(context) {
    var data = ""
    interface OnClick {
        fun click(content: String)
    }
    override fun initLayoutId(): Int = R.layout.dialog_comment
    override fun initWindow() {
        val lp = window!!.attributes
        lp.width = Apps.getPhoneWidth()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
        window!!.attributes = lp
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
        val handler = Handler()
        // The 200 ms delay gives the dialog window time to show before the keyboard is requested
        // and the edit field is focused.
        handler.postDelayed({
            onShowSoftInput(this.findViewById(R.id.edit_content))
        }, 200)

    }
    override fun initView() {
        setOnClickListener(R.id.text_confirm)
         this@CommentDialog.findViewById<MediumEditView>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Counts String length, which is in UTF-16 units: typing "abc" shows 已写3字, while
                // one emoji outside the basic plane adds 2.
                this@CommentDialog.findViewById<MediumTextView>(R.id.text_number).text ="已写"+this@CommentDialog.findViewById<MediumEditView>(R.id.edit_content).text.toString().length + "字"
            }
        })
        findViewById<MediumEditView>(R.id.edit_content).setOnEditorActionListener { v, actionId, k ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND ->
                {
                    var data= findViewById<MediumEditView>(R.id.edit_content).getText().toString()
                    // Only the empty string is refused; text made only of spaces, such as "  ", is
                    // submitted.
                    if(data!=""){
                        onClick.click(data)
                        onHideSoftInput(findViewById(R.id.edit_content))
                        dismiss()
                    }else{
                        super@CommentDialog.showToast("请输入评论内容");
                    }
                    // Returning true consumes the action, so the editor does nothing further with
                    // it.
                    true
                }
                // DONE is consumed without submitting. Other actions return false and get the
                // editor's default handling.
                EditorInfo.IME_ACTION_DONE -> true
                else -> false
            }
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_confirm ->{
                if (onClick != null) {
                    val content = this@CommentDialog.findViewById<MediumEditView>(R.id.edit_content).text.toString()
                    if (content.isEmpty()) {
                        super@CommentDialog.showToast("请输入评论内容");
                        // Returns before dismiss, so the user can keep typing.
                        return
                    } else {
                        // Unlike the send path, the keyboard is hidden before the callback runs.
                        onHideSoftInput(findViewById(R.id.edit_content))
                        onClick.click(content)
                    }
                }
                dismiss()
            }
        }
    }


    fun onShowSoftInput(view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's current state rather than forcing it open. The view
        // then takes focus so typed input goes to it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        view.requestFocus()
    }
    fun onHideSoftInput(view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the edit field's window token, so the view must still be attached when this is
        // called.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
