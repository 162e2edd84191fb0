/*
 * Binds MessageInfo items to item_feedback rows, writing category_id into the bold view and
 * content into the body view. Unlike the collection adapters, it takes no click listener. flexView
 * caches the two text views, so binding only sets text.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

import java.util.ArrayList

class FeedbackAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.item_feedback, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as flexView
        val bean = list[position]

        // category_id is shown as it is, with no lookup of a category name.
        vh.text_type_name.text = bean.category_id
        vh.text_content.text = bean.content
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_content = view.findViewById(R.id.text_content) as MediumTextView
        val text_type_name = view.findViewById(R.id.text_type_name) as BoldTextView
    }
}
