/*
 * Binds MessageInfo items to item_feedback_type rows, each a single text view that shows name and
 * is styled by status. Nothing in this adapter changes status; binding only reflects the value
 * already in the list.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

import java.util.ArrayList

class FeedbackTypeAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.item_feedback_type, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as flexView
        val bean = list[position]

        vh.text_name.text = bean.name
        // Status 1 gets the first background and text color pair, and any other value, 0 included,
        // gets the second. Both branches set background and color, so a recycled row cannot keep
        // the previous item's style.
        if (bean.status == 1){
            vh.text_name.setBackgroundResource(R.drawable.btn_03ac4c_line_6_e5fff0)
            vh.text_name.setTextColor(Color.parseColor("#03AC4C"))
        }else{
            vh.text_name.setBackgroundResource(R.drawable.btn_f3f3f3_6)
            vh.text_name.setTextColor(Color.parseColor("#6C6C6C"))
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_name = view.findViewById(R.id.text_name) as MediumTextView
    }
}
