/*
 * Shows each city of the given list as an item_city_hot cell whose only content is the city name.
 * CityHotBrandAdapter builds one of these for its hot-city grid and hooks its item clicks.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.CityInfo
import com.wt.weiutils.base.ProBaseAdapter

class CityHotAdapter(context: Context, list: ArrayList<CityInfo.ListDTO.CityDTO>) :
    ProBaseAdapter<CityInfo.ListDTO.CityDTO>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_city_hot, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as VH
        val item = list[position]

        holder.text_city_name.text = item.name

    }

    /**
     * Empty body, so a payload update routed here leaves the cell as last bound.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view){
        val text_city_name = view.findViewById<TextView>(R.id.text_city_name)

    }
}
