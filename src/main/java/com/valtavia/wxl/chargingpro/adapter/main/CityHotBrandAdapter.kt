/*
 * Supplies one header section for an indexable city list, holding a four-column grid of hot
 * cities. Each time the header is bound, the first inner list of datas is wrapped in a fresh
 * nested CityHotAdapter. Taps on grid cells are forwarded as the tapped CityDTO to the listener
 * stored through setHotCityItemClickListener.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.CityInfo
import com.valtavia.wxl.chargingpro.utils.recyclerview.GridSpacingItemDecoration
import com.wt.weiutils.listener.ItemClickListener

import me.yokeyword.indexablerv.IndexableHeaderAdapter

/**
 * @Description:
 * 定义一个IndexableHeaderAdapter 时  将泛型传object
 */
class CityHotBrandAdapter(
    val mContext: Context,
    index: String,
    indexTitle: String,
    datas: List<ArrayList<CityInfo.ListDTO.CityDTO>>
) : IndexableHeaderAdapter<Any?>(index, indexTitle, datas) {

    /**
     * Keeps the constructor datas. Only index 0 is read, so datas must contain at least one list
     * before the header is bound.
     */
    val list: List<ArrayList<CityInfo.ListDTO.CityDTO>>?

    private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recycler_hot: RecyclerView = itemView.findViewById(R.id.recycler_hot)
    }

    init {
        list = datas
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.item_hot_city, parent, false)
        return VH(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: Any?) {
        val vh: VH = holder as VH
        // A new layout manager and nested adapter are created on every bind rather than reused
        // from the holder.
        vh.recycler_hot.layoutManager = GridLayoutManager(mContext, 4)
        val adapter = CityHotAdapter(mContext, list!![0])
        // The decoration is added only when none exists, so rebinding the same holder doesn't
        // stack extra spacing between the 4 columns.
        if (vh.recycler_hot.itemDecorationCount == 0) {
            vh.recycler_hot.addItemDecoration(GridSpacingItemDecoration(4, Apps.dp2px(10f), true))
        }
        vh.recycler_hot.adapter = adapter

        // 设置 子条目 的 点击事件
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The position indexes the same first list the nested adapter displays. While no
                // listener is set, the safe call drops the tap.
                mHotCityListener?.onHotCityClick(list!![0][position])
            }

            override fun onLongClick(position: Int) {

            }

        })
    }

    fun setHotCityItemClickListener(listener: IHotCityItemClickListener) {
        mHotCityListener = listener
    }

    /**
     * Stays null until setHotCityItemClickListener runs. It is read at tap time, so a listener set
     * after binding still receives clicks.
     */
    var mHotCityListener: IHotCityItemClickListener? = null

    /**
     * Returns the constant 1, so every content holder of this header shares a single view type.
     */
    override fun getItemViewType(): Int {
        return 1
    }

    /**
     * Callback that receives the hot city tapped in the grid.
     */
    interface IHotCityItemClickListener {
        fun onHotCityClick(item: CityInfo.ListDTO.CityDTO)
    }


}
