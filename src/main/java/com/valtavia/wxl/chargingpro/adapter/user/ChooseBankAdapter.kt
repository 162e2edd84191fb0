/*
 * Shows a list of banks to pick from, using MessageInfo rows. Each bound row gets the bank icon
 * loaded through ImageUtil, the title as the bank name, and a check mark that is visible only when
 * status is 1. The adapter itself sets no click listener on its rows.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter
import com.wt.weiutils.utils.ImageUtil

/*选择银行卡*/
class ChooseBankAdapter(context: Context, list: ArrayList<MessageInfo>) :
    ProBaseAdapter<MessageInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_choose_bank, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: flexView = holder as flexView
        var info: MessageInfo = list.get(position)
        //选中状态
        if (info.status == 1) {
            view.imageChoose.visibility = View.VISIBLE
        } else {
            view.imageChoose.visibility = View.GONE
        }
        //加载银行图标
        ImageUtil.getInstance().loadImage(context, view.image_icon, info.icon)
        view.text_name.text = info.title
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val view: flexView = holder as flexView
        var info: MessageInfo = list.get(position)
    }

    /**
     * Caches the check mark, icon and name views of item_choose_bank for binding.
     */
    inner class flexView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageChoose: ImageView
        val image_icon: ImageView
        val text_name: MediumTextView

        init {
            imageChoose = itemView.findViewById(R.id.imageChoose)
            image_icon = itemView.findViewById(R.id.image_icon)
            text_name = itemView.findViewById(R.id.text_name)
        }
    }
}
