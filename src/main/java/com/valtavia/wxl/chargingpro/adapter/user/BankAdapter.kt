/*
 * Lists saved bank cards. onCreateView inflates item_bank and wraps it in flexView, which finds
 * the row's child views once. onBindViewHolder then fills the card number, bank name, icon and
 * default marker from the BankInfo at that position. Four tappable views share the one listener
 * passed to the constructor, and each carries its row position as its tag, so the listener can
 * tell the row from the tag and the action from the view that was clicked.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.BankInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter
import com.wt.weiutils.utils.ImageUtil

/*银行卡*/
class BankAdapter(context: Context, list: ArrayList<BankInfo>, click: View.OnClickListener) :
    BaseAdapter<BankInfo>(
        context,
        list,
        click
    ) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_bank, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: flexView = holder as flexView
        var info: BankInfo = list.get(position)

        //2为默认
        if (info.is_default == 2) {
            // An is_default of 2 shows default_yes, and every other value shows default_no. One of
            // the two images is set on every bind, so a recycled row never keeps the previous
            // row's marker.
            view.image_default.setImageResource(R.drawable.default_yes)
        } else {
            view.image_default.setImageResource(R.drawable.default_no)
        }

        //银行卡号
        view.text_number.text = info.card_number //卡号
        //银行名称
        view.text_name.text = info.bank_name //卡名
        //银行图标
        ImageUtil.getInstance().loadImage(context, view.image_icon, info.icon)

        //去编辑
        view.image_edit.tag = position
        // The tag holds the position from the last bind, so the index the listener reads is stale
        // if items are added or removed without the rows being bound again.
        view.image_edit.setOnClickListener(click)

        //去删除
        view.image_delete.tag = position
        view.image_delete.setOnClickListener(click)

        //设置默认
        view.linear_default.tag = position
        view.linear_default.setOnClickListener(click)

        //整项点击
        view.linear_all.tag = position
        view.linear_all.setOnClickListener(click)
    }

    /**
     * This redraws only image_default, using the same is_default rule as onBindViewHolder. The
     * payloads list is not read, so every payload leads to the same redraw.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val view: flexView = holder as flexView
        var info: BankInfo = list.get(position)
        //2为默认
        if (info.is_default == 2) {
            view.image_default.setImageResource(R.drawable.default_yes)
        } else {
            view.image_default.setImageResource(R.drawable.default_no)
        }
    }

    /**
     * Holds the eight child views of item_bank so binding does not search the layout again. Each
     * id must exist in the layout, or building the holder fails on the non-null field.
     */
    inner class flexView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image_edit: ImageView
        val image_delete: ImageView
        val image_icon: ImageView
        val text_name: MediumTextView
        val image_default: ImageView
        val text_number: BoldTextView
        val linear_default: LinearLayout
        val linear_all: LinearLayout

        init {
            image_edit = itemView.findViewById(R.id.image_edit)
            image_delete = itemView.findViewById(R.id.image_delete)
            image_icon = itemView.findViewById(R.id.image_icon)
            text_name = itemView.findViewById(R.id.text_name)
            image_default = itemView.findViewById(R.id.image_default)
            text_number = itemView.findViewById(R.id.text_number)
            linear_default = itemView.findViewById(R.id.linear_default)
            linear_all = itemView.findViewById(R.id.linear_all)
        }
    }
}
