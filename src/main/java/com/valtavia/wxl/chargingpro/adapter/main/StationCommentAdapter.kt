/*
 * Binds user comments on a station: avatar, nickname, time, text and a like count whose icon and
 * colour show whether the current user has liked it. onBindViewHolder fills the whole row.
 * onUpdateHolder repeats only the like part, so a like change can be shown without reloading the
 * avatar. Taps on the like area go to the shared click listener supplied by the caller, with the
 * row position in the view's tag. imageBrower opens a photo preview activity for a list of image
 * URLs.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter
import com.wt.weiutils.utils.ImageUtil

import java.util.ArrayList

class StationCommentAdapter(context: Context, list: ArrayList<InfoBean.CommentListDTO>, click: View.OnClickListener) : BaseAdapter<InfoBean.CommentListDTO>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_station_comment, parent, false)
        return VH(view)
    }

    /**
     * Must stay in step with the like block in onBindViewHolder. Both paths set the count, the
     * icon and the colour together, so a row looks the same whichever path refreshed it.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        var vh: VH = holder as VH
        val dto: InfoBean.CommentListDTO = list[position]
        vh.text_like_num.setText(dto.fabulous_num.toString())
        if (dto.is_fabulous == 1) {
            vh.image_like.setImageResource(R.drawable.like_orange)
            vh.text_like_num.setTextColor(Color.parseColor("#FF9600"))
        } else {
            vh.image_like.setImageResource(R.drawable.like_gray)
            vh.text_like_num.setTextColor(Color.parseColor("#999999"))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var vh: VH = holder as VH
        val dto: InfoBean.CommentListDTO = list[position]
        // The avatar is loaded through ImageUtil into the BGAImageView, using the comment's
        // head_icon.
        ImageUtil.getInstance().loadImage(context, vh.image_head, dto.head_icon)
        vh.text_name.setText(dto.nickname)
        vh.text_time.setText(dto.create_time)
        vh.text_like_num.setText(dto.fabulous_num.toString())
        // Only is_fabulous == 1 counts as liked, and any other value gets the grey icon and text.
        // Both branches set the icon and the colour, so a recycled row never keeps the previous
        // comment's state.
        if (dto.is_fabulous == 1) {
            vh.image_like.setImageResource(R.drawable.like_orange)
            vh.text_like_num.setTextColor(Color.parseColor("#FF9600"))
        } else {
            vh.image_like.setImageResource(R.drawable.like_gray)
            vh.text_like_num.setTextColor(Color.parseColor("#999999"))
        }
        vh.text_content.setText(dto.content)
        // One listener serves every row, so the position in the tag is the only way it can tell
        // which comment was tapped. The tag is rewritten on each bind, because rows are reused.
        vh.linear_like.tag=position
        vh.linear_like.setOnClickListener(click)
    }

    protected fun imageBrower(position: Int, urls2: ArrayList<String>) {
        // 图片浏览，一张图片也能浏览
        val photoPreviewIntent = BGAPhotoPreviewActivity.IntentBuilder(context)
            .saveImgDir(null) // 保存图片的目录，如果传 null，则没有保存图片功能
        // A single URL goes through previewPhoto and ignores position. With several URLs, position
        // chooses the first photo shown, so position 2 of five URLs opens on the third.
        if (urls2.size == 1) {
            photoPreviewIntent.previewPhoto(urls2.get(0)) // 当前预览的图片路径
        } else if (urls2.size > 1) {
            photoPreviewIntent.previewPhotos(urls2).currentPosition(position) // 当前预览图片的索引
        }
        context.startActivity(photoPreviewIntent.build())
    }

    var images = ArrayList<String>()

    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val hotSearch = view.findViewById<FlexboxLayout>(R.id.hotSearch)
        val image_head = view.findViewById<BGAImageView>(R.id.image_head)
        val text_name = view.findViewById<MediumTextView>(R.id.text_name)
        val text_time = view.findViewById<MediumTextView>(R.id.text_time)
        val text_like_num = view.findViewById<MediumTextView>(R.id.text_like_num)
        val linear_like = view.findViewById<LinearLayout>(R.id.linear_like)
        val image_like = view.findViewById<ImageView>(R.id.image_like)
        val text_content = view.findViewById<MediumTextView>(R.id.text_content)
    }
}
