/*
 * Draws top-up amount choices as tiles from a list of MessageInfo, where name holds the amount and
 * status 1 marks the chosen tile. onCreateView inflates item_recharge_money into a holder with a
 * single text view. onBindViewHolder appends the currency unit and styles the tile from status, so
 * the chosen tile changes only when status changes in the list and the affected rows are bound
 * again.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

class RechargeMoneyAdapter : ProBaseAdapter<MessageInfo> {


    constructor(context: Context, list: ArrayList<MessageInfo>) : super(context,list)

    override fun onCreateView(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        val view: View = getInflater().inflate(R.layout.item_recharge_money, parent, false)
        return flexView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:Int) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)

        // info!! throws on a null entry. The name gets the yuan suffix, so "50" shows as "50元".
        flexView.text_name.setText(info!!.name+"元")

        // Status 1 gets green #03AC4C text on the btn_03ac4c_line_6_tou background. Any other
        // value gets #333333 text on btn_dddddd_line_6. Both branches set colour and background,
        // so recycled tiles lose their old styling.
        if (info.status==1)
        {
            flexView.text_name.setTextColor(Color.parseColor("#03AC4C"))
            flexView.text_name.setBackgroundResource(R.drawable.btn_03ac4c_line_6_tou)
        }
        else{
            flexView.text_name.setTextColor(Color.parseColor("#333333"))
            flexView.text_name.setBackgroundResource(R.drawable.btn_dddddd_line_6)
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position:Int,payloads:List<Any>) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)
    }

    inner class flexView : RecyclerView.ViewHolder {


        val text_name: MediumTextView

        constructor(view: View) : super(view) {
            text_name = view.findViewById(R.id.text_name)
        }

    }

}
