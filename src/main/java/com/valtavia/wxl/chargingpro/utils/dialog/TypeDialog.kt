/*
 * Bottom-anchored picker dialog that shows the titles of a MessageInfo list on a non-cyclic wheel
 * and reports the chosen item's title and id. initView creates the backing list and styles the
 * wheel, and setDataList fills that list and rebuilds the adapter. The wheel's selection listener
 * keeps mSelectPosition current, and the confirm view returns the item at that index.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.contrarywind.view.WheelView
import com.wt.weiutils.pickerview.adapter.ArrayWheelAdapter

class TypeDialog : ProDialog {

    interface OnClick {
        fun click(title: String, id: Int)
    }

    private val onClick: OnClick

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        windowDeploy(-1f, -2f, Gravity.BOTTOM)
    }

    /**
     * Null until initView runs, so calling setDataList any earlier throws on the !! access.
     */
    private var mList: ArrayList<MessageInfo>? = null

    override fun initView() {
        mList = ArrayList()
        findViewById<WheelView>(R.id.wheelView).setCyclic(false)
        findViewById<WheelView>(R.id.wheelView).setLineSpacingMultiplier(2F)
        findViewById<WheelView>(R.id.wheelView).setTextColorOut(Color.parseColor("#666666"))
        findViewById<WheelView>(R.id.wheelView).setOuterTypeface(Typeface.DEFAULT)
        findViewById<WheelView>(R.id.wheelView).setTextColorCenter(Color.parseColor("#03AC4C"))
        findViewById<WheelView>(R.id.wheelView).setCenterTypeface(Typeface.SANS_SERIF)
        findViewById<WheelView>(R.id.wheelView).setDividerColor(Color.parseColor("#00000000"))
        findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener {
            mSelectPosition = it
        }
    }

    fun setTipsTitle(tipsTitle: String) {
        findViewById<MediumTextView>(R.id.text_tips_title).text = tipsTitle
    }

    fun setDataList(list: List<MessageInfo>) {
        this.mList!!.clear()
        this.mList!!.addAll(list)
        val data = ArrayList<String>()
        // Titles are copied in list order, so wheel position n maps back to mList[n] on confirm.
        mList!!.forEach {
            data.add(it.title)
        }
        findViewById<WheelView>(R.id.wheelView).adapter = ArrayWheelAdapter(data)
    }

    override fun initData() {
        setOnClickListener(R.id.ll_dialog)
        setOnClickListener(R.id.text_confirm_cancek)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Tapping the container closes the dialog without a callback.
            R.id.ll_dialog -> {
                dismiss()
            }
            R.id.text_confirm_cancek -> {
                // mSelectPosition starts at 0, so confirming without scrolling returns the first
                // item; with an empty list, this index throws.
                onClick.click(mList!![mSelectPosition].title, mList!![mSelectPosition].id)
                dismiss()
            }
        }
    }

    private var mSelectPosition = 0

    override fun initLayoutId(): Int = R.layout.dialog_type
}
