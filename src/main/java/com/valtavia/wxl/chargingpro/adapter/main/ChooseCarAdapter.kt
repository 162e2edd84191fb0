/*
 * Binds each CarInfo in the list to an item_car_choose row. The car_number text goes into a bold
 * text view, status picks one of two drawables, and is_default decides whether a default label is
 * shown. Rows are inflated in onCreateView and filled only in onBindViewHolder.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

class ChooseCarAdapter(context: Context, list: ArrayList<CarInfo>, click: View.OnClickListener) :
    BaseAdapter<CarInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_car_choose, parent, false)
        return flexView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as flexView
        val item = list[position]
        holder.text_number.setText(item.car_number)
        // Only a status of exactly 1 shows the discount drawable. Any other value, 0 included,
        // falls to discount_not.
        if (item.status == 1){
            holder.image_choose.setImageResource(R.drawable.discount)
        }else{
            holder.image_choose.setImageResource(R.drawable.discount_not)
        }

        // The name view is hidden on every row, whatever the item holds.
        holder.text_name.visibility = View.GONE
        // Only is_default equal to 2 shows the label. Both branches set visibility explicitly, so
        // a recycled holder never keeps the previous row's label state.
        if (item.is_default == 2){
            holder.text_default.visibility = View.VISIBLE
        }else{
            holder.text_default.visibility = View.GONE
        }
    }

    /**
     * Empty body, so a payload update routed here leaves the row unchanged.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }


    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val image_choose = view.findViewById<ImageView>(R.id.image_choose)
        val text_number = view.findViewById<BoldTextView>(R.id.text_number)
        val text_name = view.findViewById<MediumTextView>(R.id.text_name)
        val text_default = view.findViewById<MediumTextView>(R.id.text_default)

    }
}
