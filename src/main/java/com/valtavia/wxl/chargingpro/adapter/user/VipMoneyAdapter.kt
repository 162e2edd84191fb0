/*
 * Shows MessageInfo items as item_vip rows and uses each item's status to choose the row's
 * outlined background. onCreateView inflates the row into flexView, which keeps the linear_all
 * container. onBindViewHolder swaps that container's background on each bind.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.base.ProBaseAdapter

/** 会员金额 */
class VipMoneyAdapter(context: Context,list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context,list) {
    /** 绘制页面 */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return flexView(inflater.inflate(R.layout.item_vip,parent,false))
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
        // Status 1 gets btn_e3a03a_line_12, and any other value, such as 0 or 2, gets the _tou
        // variant. Both branches set a background, so a recycled row never keeps the previous
        // item's look.
        if(item.status==1){
            holder.linear_all.setBackgroundResource(R.drawable.btn_e3a03a_line_12)
        }else{
            holder.linear_all.setBackgroundResource(R.drawable.btn_e3a03a_line_12_tou)
        }
    }

    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The container whose background marks the item's status.
         */
        val linear_all : LinearLayout = itemView.findViewById(R.id.linear_all)
    }
}
