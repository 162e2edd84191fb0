/*
 * Lists MessageInfo items as rows showing grade, growth value and discount from the item_leave
 * layout, one row per list item, with no selection state or click handling. onCreateView builds a
 * flexView that holds the three text views, and onBindViewHolder copies the three fields straight
 * into them.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

class LeaveAdapter : ProBaseAdapter<MessageInfo> {


    constructor(context: Context, list: ArrayList<MessageInfo>) : super(context,list)

    override fun onCreateView(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        val view: View = getInflater().inflate(R.layout.item_leave, parent, false)
        return flexView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:Int) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)

        // info!! throws if the list holds null here. All three texts are rewritten on every bind,
        // so recycled rows show no stale values.
        flexView.text_title.setText(info!!.grade)
        flexView.text_score.setText(info.growth_value)
        flexView.text_discount.setText(info.discount)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position:Int,payloads:List<Any>) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)
    }

    /**
     * Holds the three text views found once when the holder is created.
     */
    inner class flexView : RecyclerView.ViewHolder {

        val text_title: MediumTextView
        val text_score: MediumTextView
        val text_discount: MediumTextView

        constructor(view: View) : super(view) {
            text_title = view.findViewById(R.id.text_title)
            text_score = view.findViewById(R.id.text_score)
            text_discount = view.findViewById(R.id.text_discount)
        }

    }

}
