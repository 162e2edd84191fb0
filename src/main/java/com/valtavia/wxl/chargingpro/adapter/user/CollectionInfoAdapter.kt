/*
 * Binds a list of InfoBean items to item_collection_info rows in a RecyclerView. onCreateView
 * inflates a row and wraps it in flexView, which finds the child views once. onBindViewHolder then
 * fills them from list[position] and attaches the constructor's click listener to the delete icon
 * and to the whole row, each tagged with its position.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter
import com.wt.weiutils.utils.ImageUtil

class CollectionInfoAdapter(context: Context, list: ArrayList<InfoBean>, click: View.OnClickListener) : BaseAdapter<InfoBean>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.item_collection_info, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateView returning a flexView for every view type.
        val vh = holder as flexView
        val bean = list[position]
        // The content line is the label followed by browse_num, so a browse_num of 25 gives "图文
        // 25人浏览".
        vh.textContent.text = "图文  " + bean.browse_num + "人浏览"
        vh.textTitle.text = bean.title
        //加载图片
        if (bean.icon != "") {
            // Visibility is set in both branches, so a recycled row never keeps the icon state of
            // the item it showed before.
            vh.image_icon.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(getContext(),vh.image_icon,bean.icon)
        } else {
            vh.image_icon.visibility = View.GONE
        }

        vh.textTitle.text = bean.title

        // Each tag holds the adapter position as of this bind, so one listener shared by both
        // views can find the tapped item.
        vh.image_delete.tag = position
        vh.image_delete.setOnClickListener(click)
        vh.relative_all.tag = position
        vh.relative_all.setOnClickListener(click)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle = view.findViewById(R.id.textTitle) as BoldTextView
        val textContent = view.findViewById(R.id.textContent) as MediumTextView
        val image_icon = view.findViewById(R.id.image_icon) as BGAImageView
        val image_delete = view.findViewById(R.id.image_delete) as ImageView
        val relative_all = view.findViewById(R.id.relative_all) as RelativeLayout
    }
}
