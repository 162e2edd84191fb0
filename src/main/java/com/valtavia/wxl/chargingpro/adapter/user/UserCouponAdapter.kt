/*
 * Shows a list of coupon JSON objects as RecyclerView rows built from item_coupon, with the list
 * and click listener handed to BaseAdapter. onCreateView inflates each row and wraps it in
 * flexView, which finds its six text views once. onBindViewHolder reads name, end_time,
 * discount_price and status from the object at that position. It fills in the texts, and the
 * status picks the label and colour scheme.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

import org.json.JSONObject

/** 我的优惠卷 */
class UserCouponAdapter(
    context: Context,
    list: ArrayList<JSONObject>,
    click: View.OnClickListener
) : BaseAdapter<JSONObject>(context, list, click) {
    /** 绘制页面 */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return flexView(inflater.inflate(R.layout.item_coupon,parent,false))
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
        // optString and optInt do not throw on a missing key, so an incomplete coupon object still
        // binds instead of crashing the list.
        holder.text_title.text = item.optString("name")
        holder.text_use.text = "适用：服务费"
        holder.text_time.text = "有效期至："+item.optString("end_time")
        holder.text_price.text = item.optString("discount_price")
        // Status 1 is unused: red price and label on a light-red badge. Status 2 is used: all
        // grey. Any other value, including a missing status that optInt reads as 0, falls to
        // expired. Every branch sets the same four views' colours and the badge background, so a
        // recycled row never keeps the previous coupon's styling. For example, status 2 with
        // discount_price "5" shows a grey "5" under the label 已使用.
        when(item.optInt("status")){
            1->{//未使用
                holder.text_title.setTextColor(Color.parseColor("#000000"))
                holder.text_status.text = "未使用"
                holder.text_status.setTextColor(Color.parseColor("#FF0000"))
                holder.text_status.setBackgroundResource(R.drawable.btn_fff0f0_6)
                holder.text_price.setTextColor(Color.parseColor("#FF0000"))
                holder.text_price_type.setTextColor(Color.parseColor("#FF0000"))
            }
            2->{//已使用
                holder.text_title.setTextColor(Color.parseColor("#999999"))
                holder.text_status.text = "已使用"
                holder.text_status.setTextColor(Color.parseColor("#999999"))
                holder.text_status.setBackgroundResource(R.drawable.btn_f2f3f5_6)
                holder.text_price.setTextColor(Color.parseColor("#999999"))
                holder.text_price_type.setTextColor(Color.parseColor("#999999"))
            }
            else->{
                holder.text_title.setTextColor(Color.parseColor("#999999"))
                holder.text_status.text = "已过期"
                holder.text_status.setTextColor(Color.parseColor("#999999"))
                holder.text_status.setBackgroundResource(R.drawable.btn_f2f3f5_6)
                holder.text_price.setTextColor(Color.parseColor("#999999"))
                holder.text_price_type.setTextColor(Color.parseColor("#999999"))
            }
        }

    }

    /**
     * Holds the row's views so binding does not search the layout again on each scroll.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup is cast to the declared type when the holder is created, so an id whose view
         * in item_coupon has another type fails here rather than during binding.
         */
        val text_title : MediumTextView = itemView.findViewById(R.id.text_title)
        val text_status : MediumTextView = itemView.findViewById(R.id.text_status)
        val text_price : BoldTextView = itemView.findViewById(R.id.text_price)
        val text_price_type : MediumTextView = itemView.findViewById(R.id.text_price_type)
        val text_time : MediumTextView = itemView.findViewById(R.id.text_time)
        val text_use : MediumTextView = itemView.findViewById(R.id.text_use)
    }
}
