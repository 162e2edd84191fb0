/*
 * Binds a list of MessageInfo items to RecyclerView rows inflated from item_equity. onCreateView
 * builds each row and wraps it in flexView. Binding reads the item at each position but writes
 * nothing to the row, so every row shows the layout as inflated.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.base.ProBaseAdapter

/** 会员权益 */
class VipEquityAdapter(context: Context,list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context,list) {
    /** 绘制页面 */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return flexView(inflater.inflate(R.layout.item_equity,parent,false))
    }

    /** 刷新ITEM */
    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder as flexView
        val item = list[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as flexView
        val item = list[position]
    }

    /**
     * Keeps no view references, so a row's content comes only from item_equity.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
    }
}
