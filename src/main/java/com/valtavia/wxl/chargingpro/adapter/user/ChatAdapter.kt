/*
 * Shows chat history grouped by time. Each row is a ChatInfo.ListDTO with a show_time heading and
 * a son_list of messages, and onBindViewHolder inflates one item_chat_child view per message into
 * the row's FlexboxLayout. A message whose uid matches the uid stored in Share is drawn on the
 * right with the user's avatar. Every other message goes on the left with only its text.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.ChatInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter
import com.wt.weiutils.utils.ImageUtil

/*聊天*/
class ChatAdapter(context: Context, list: ArrayList<ChatInfo.ListDTO>) :
    ProBaseAdapter<ChatInfo.ListDTO>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: flexView = holder as flexView
        var dto: ChatInfo.ListDTO = list.get(position)

        view.text_time.text = dto.show_time

        // The holder may be recycled from another group, so its old message views are removed
        // before new ones are added. An empty son_list leaves just the time heading.
        view.hotSearch.removeAllViews()
        for (element in dto.son_list) {
            val childView: View = LayoutInflater.from(context).inflate(R.layout.item_chat_child, null)
            // Each child is inflated fresh for one message and never reused, so only the side in
            // use is filled and the other side's layout is hidden.
            if (element.uid == Share.getUid(context)) {
                //我的聊天记录
                childView.findViewById<LinearLayout>(R.id.linear_left).visibility=View.GONE
                childView.findViewById<LinearLayout>(R.id.linear_right).visibility=View.VISIBLE
                childView.findViewById<MediumTextView>(R.id.text_right_content).text = element.content
                //加载头像
                var head_icon: String = element.getHead_icon()
                // An empty head_icon falls back to the default_head drawable instead of going to
                // the image loader.
                if (head_icon.length > 0) {
                    ImageUtil.getInstance().loadImage(
                        context,
                        childView.findViewById<BGAImageView>(R.id.image_right_head),
                        head_icon
                    )
                } else {
                    childView.findViewById<BGAImageView>(R.id.image_right_head).setImageResource(R.drawable.default_head)
                }
            } else {
                //对方的聊天记录
                childView.findViewById<MediumTextView>(R.id.text_left_content).text = element.content
                childView.findViewById<LinearLayout>(R.id.linear_right).visibility=View.GONE
                childView.findViewById<LinearLayout>(R.id.linear_left).visibility=View.VISIBLE
            }
            //添加视图
            view.hotSearch.addView(childView)
        }
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_chat, parent, false)
        return flexView(itemView)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val view: flexView = holder as flexView
        var dto: ChatInfo.ListDTO = list.get(position)
    }

    /**
     * Holds the time heading and the FlexboxLayout that receives the per-message child views on
     * each bind.
     */
    inner class flexView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text_time: MediumTextView
        val hotSearch: FlexboxLayout

        init {
            text_time = itemView.findViewById(R.id.text_time)
            hotSearch = itemView.findViewById(R.id.hotSearch)
        }
    }
}
