/*
 * Shows selectable label chips from MessageInfo items. A chip is green when its status is 1 and
 * grey otherwise. Taps go to the caller's shared click listener with the row position in the tag.
 * The adapter only reads status, so a chip changes colour only after the item's status changes and
 * the row is bound again.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

import java.util.ArrayList

class StationLabelsAdapter(context: Context, list: ArrayList<MessageInfo>, click: View.OnClickListener) : BaseAdapter<MessageInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_main_type, parent, false)
        return flexView(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var view: flexView = holder as flexView
        val info: MessageInfo = list[position]
        // Background and text colour are set in both branches, so a reused chip never keeps the
        // other state's style.
        if (info.status == 1) {
            view.text_type_name.setBackgroundResource(R.drawable.btn_03ac4c_line_10)
            view.text_type_name.setTextColor(Color.parseColor("#03AC4C"))
        } else {
            view.text_type_name.setBackgroundResource(R.drawable.btn_cccccc_line_10)
            view.text_type_name.setTextColor(Color.parseColor("#666666"))
        }
        view.text_type_name.setText(info.title)
        // The shared listener reads this position to find the tapped item. It is reset on every
        // bind, because chips are recycled.
        view.text_type_name.tag=position
        view.text_type_name.setOnClickListener(click)
    }

    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_type_name = view.findViewById<MediumTextView>(R.id.text_type_name)
    }
}
