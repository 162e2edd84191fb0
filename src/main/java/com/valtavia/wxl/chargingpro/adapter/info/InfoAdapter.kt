/*
 * Binds news list rows: each row shows the title, a browse-count label and, when the item has an
 * icon, that icon. When the item carries keywords, the title is replaced by the text
 * FindUtil.findSearch builds from an orange color, the title and the keywords. Rows are bound only
 * through onBindViewHolder; the payload hook onUpdateHolder does nothing, so a partial update
 * leaves a row as its last full bind drew it.
 */
package com.valtavia.wxl.chargingpro.adapter.info

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.valtavia.wxl.chargingpro.utils.FindUtil
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter
import com.wt.weiutils.utils.ImageUtil

class InfoAdapter(context: Context, list: ArrayList<InfoBean>) :
    ProBaseAdapter<InfoBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = inflater.inflate(R.layout.item_info, parent, false)
        return flexView(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as flexView
        val bean = list[position]
        // The count is read from browse_num and placed inside a fixed label.
        holder.textContent.text = "图文  ${bean.browse_num}人浏览"
        holder.textTitle.text = bean.title
        // Only an exact empty string hides the icon; visibility is set in both branches so a
        // recycled holder does not keep the previous row's state.
        if (bean.icon == "") {
            holder.image_icon.visibility = View.GONE
        } else {
            holder.image_icon.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(context, holder.image_icon, bean.icon)
        }
        // Null keywords and empty keywords both fall back to the plain title; only a non-empty
        // string goes through FindUtil.findSearch.
        if (bean.keywords == null) {
            holder.textTitle.text = bean.title
        } else {
            if (bean.keywords.length > 0) {
                holder.textTitle.text =
                    FindUtil.findSearch(
                        Color.parseColor("#FF9600"),
                        bean.title,
                        bean.keywords
                    )
            } else {
                holder.textTitle.text = bean.title
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }


    /**
     * Looks up the title, browse-count label and icon views once per inflated row, so binds reuse
     * the references.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: BoldTextView = view.findViewById(R.id.textTitle)
        val textContent: MediumTextView = view.findViewById(R.id.textContent)
        val image_icon: BGAImageView = view.findViewById(R.id.image_icon)

    }
}
