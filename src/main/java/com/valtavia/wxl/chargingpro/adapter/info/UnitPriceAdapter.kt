/*
 * Binds one row per charging price period, showing either the period's time range or a fixed
 * default-period label. The description line lists the electricity price and the service fee, and
 * the large price text shows their sum. A period with mark equal to 1 is drawn as the current one,
 * with a visible badge, a highlighted time background and orange text; other periods are drawn
 * gray. The payload hook onUpdateHolder is empty, so rows change only through a full bind.
 */
package com.valtavia.wxl.chargingpro.adapter.info

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.UnitPriceInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

/** 充电站电价详情列表适配器 */
class UnitPriceAdapter(context: Context, list: ArrayList<UnitPriceInfo>) :
    ProBaseAdapter<UnitPriceInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = inflater.inflate(R.layout.item_unit_price, parent, false)
        return flexView(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as flexView
        val bean = list[position]
        // When is_default is 1 the start and end times are not shown; any other value shows them
        // joined by a tilde.
        if (bean.is_default == 1){
            holder.text_time.text = "默认时间段"
        }else{
            holder.text_time.text = "${bean.start_time}~${bean.end_time}"
        }

        // Both branches set the badge, background and all three text colors, so a recycled holder
        // never keeps the other state.
        if (bean.mark == 1){
            //当前时间段
            holder.text_current.visibility = View.VISIBLE
            holder.text_time.setBackgroundResource(R.drawable.btn_fff2e0_6)
            holder.text_time.setTextColor(Color.parseColor("#FF9600"))
            holder.text_price_unit.setTextColor(Color.parseColor("#FF9600"))
            holder.text_price.setTextColor(Color.parseColor("#FF9600"))
        }else{
            holder.text_current.visibility = View.GONE
            holder.text_time.setBackgroundResource(R.drawable.btn_f5f5f5_6)
            holder.text_time.setTextColor(Color.parseColor("#6C6C6C"))
            holder.text_price_unit.setTextColor(Color.parseColor("#6C6C6C"))
            holder.text_price.setTextColor(Color.parseColor("#6C6C6C"))
        }
        // This line is written before the emptiness check, so it is filled in even when the total
        // below is cleared.
        holder.text_content.text = "电价${bean.price}元/度，服务费${bean.server_price}元/度"
        // The total is written only when both parts are present. Otherwise text_price is emptied,
        // so a reused holder does not show another period's total.
        if (bean.price.isNullOrEmpty() || bean.server_price.isNullOrEmpty()){
            holder.text_price.text = ""
            return
        }
        holder.text_price.text = df.format(bean.price.toDouble() + bean.server_price.toDouble())
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }


    /**
     * Looks up the time, current-period badge, price unit, total price and description views once
     * per inflated row.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_time: MediumTextView = view.findViewById(R.id.text_time)
        val text_current: BoldTextView = view.findViewById(R.id.text_current)
        val text_price_unit: BoldTextView = view.findViewById(R.id.text_price_unit)
        val text_price: BoldTextView = view.findViewById(R.id.text_price)
        val text_content: MediumTextView = view.findViewById(R.id.text_content)

    }
}
