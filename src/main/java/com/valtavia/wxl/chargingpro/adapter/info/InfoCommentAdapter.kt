/*
 * Binds comment rows showing the author's avatar, nickname, time, text and like state. The like
 * area of every row shares the click listener given to the constructor and carries the row's
 * position as its tag, so one listener serves all rows. onBindViewHolder draws the whole row,
 * while onUpdateHolder repaints only the like icon, color and count, which lets a like change be
 * shown without reloading the avatar or text.
 */
package com.valtavia.wxl.chargingpro.adapter.info

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter
import com.wt.weiutils.utils.ImageUtil

/** 资讯评论列表适配器 */
class InfoCommentAdapter(context: Context, list: ArrayList<InfoBean.CommentListDTO>, click: View.OnClickListener) :
    BaseAdapter<InfoBean.CommentListDTO>(context, list,click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = inflater.inflate(R.layout.item_comment,parent,false)
        return flexView(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as flexView
        val bean = list[position]
        // The avatar is reloaded on every full bind, because a recycled holder still shows the
        // previous comment's image.
        ImageUtil.getInstance().loadImage(context,holder.image_head,bean.head_icon)
        holder.text_name.text = bean.nickname
        holder.text_time.text = bean.create_time
        // Only is_fabulous equal to 1 counts as liked; 0 or any other value gets the gray icon and
        // gray count.
        if (bean.is_fabulous == 1){
            holder.image_like.setImageResource(R.drawable.like_orange)
            holder.text_like_num.setTextColor(Color.parseColor("#FF9600"))
        }else{
            holder.image_like.setImageResource(R.drawable.like_gray)
            holder.text_like_num.setTextColor(Color.parseColor("#999999"))
        }
        holder.text_like_num.text = bean.fabulous_num.toString()
        holder.text_content.text = bean.content
        // The tag is written only here, so it holds the position from the last full bind; the
        // shared listener reads it to know which comment was tapped, e.g. a tap on the third row
        // gives tag 2.
        holder.linear_like.tag = position
        holder.linear_like.setOnClickListener(click)
    }

    /**
     * Repaints the same like state as the full bind from the current list entry; avatar, name,
     * time, content, tag and listener stay as the last full bind left them.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as flexView
        val bean = list[position]

        if (bean.is_fabulous == 1){
            holder.image_like.setImageResource(R.drawable.like_orange)
            holder.text_like_num.setTextColor(Color.parseColor("#FF9600"))
        }else{
            holder.image_like.setImageResource(R.drawable.like_gray)
            holder.text_like_num.setTextColor(Color.parseColor("#999999"))
        }
        holder.text_like_num.text = bean.fabulous_num.toString()
    }


    /**
     * Looks up every view that a comment row needs once, at inflation, including the like area
     * that receives the listener and the position tag.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val image_head: BGAImageView = view.findViewById(R.id.image_head)
        val text_name: MediumTextView = view.findViewById(R.id.text_name)
        val text_time: MediumTextView = view.findViewById(R.id.text_time)
        val image_like: ImageView = view.findViewById(R.id.image_like)
        val text_like_num: MediumTextView = view.findViewById(R.id.text_like_num)
        val text_content: MediumTextView = view.findViewById(R.id.text_content)
        val linear_like: LinearLayout = view.findViewById(R.id.linear_like)

    }
}
