/*
 * Shows bill entries from MessageInfo. onCreateView inflates item_bill into flexView, and
 * onBindViewHolder copies title, remark and create_time into the row and formats the amount by
 * type. A type of 1 shows as an incoming sum in green with a leading plus, and a type of 2 as an
 * outgoing sum in red with a leading minus.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

/*账单*/
class BillAdapter(context: Context, list: ArrayList<MessageInfo>) :
    ProBaseAdapter<MessageInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_bill, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: flexView = holder as flexView
        var info: MessageInfo = list.get(position)

        view.text_title.text = info.title
        view.text_content.text = info.remark
        view.text_time.text = info.create_time


        // Only types 1 and 2 write text_price, so for any other type the price text and colour
        // stay as the holder last had them. For example, type 2 with pay_price 30 shows -30 in
        // #F25555.
        if (info.type==1){
            //入账
            view.text_price.text = "+"+info.pay_price
            view.text_price.setTextColor(Color.parseColor("#03AC4C"))
        }
        else if (info.type==2){
            //出账
            view.text_price.text = "-"+info.pay_price
            view.text_price.setTextColor(Color.parseColor("#F25555"))
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val view: flexView = holder as flexView
        var info: MessageInfo = list.get(position)
    }

    /**
     * Caches the four text views of item_bill. The title and price are bold views, and the content
     * and time are medium ones.
     */
    inner class flexView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text_price: BoldTextView
        val text_title: BoldTextView
        val text_content: MediumTextView
        val text_time: MediumTextView

        init {
            text_price = itemView.findViewById(R.id.text_price)
            text_title = itemView.findViewById(R.id.text_title)
            text_content = itemView.findViewById(R.id.text_content)
            text_time = itemView.findViewById(R.id.text_time)
        }
    }
}
