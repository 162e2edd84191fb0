/*
 * Renders MessageInfo items as selectable help categories, each a name label with an underline
 * view. onCreateView inflates item_help_type into a flexView holder, and onBindViewHolder styles
 * each row from the item's status, where status 1 marks the highlighted entry. The highlight comes
 * only from status in the list passed to the constructor, so an item's look changes only when its
 * status changes and the row is bound again.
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

class HelpTypeAdapter : ProBaseAdapter<MessageInfo> {


    constructor(context: Context, list: ArrayList<MessageInfo>) : super(context,list)

    override fun onCreateView(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        val view: View = getInflater().inflate(R.layout.item_help_type, parent, false)
        return flexView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:Int) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)

        // info!! throws if the list holds null at this position.
        flexView.text_name.setText(info!!.name)

        // Status 1 gets dark #131313 text and a visible underline. Any other value, 0 included,
        // gets grey #6C6C6C text and drops the line from layout with GONE. Both branches set both
        // properties, so a recycled holder never keeps the previous row's look.
        if (info.status==1)
        {
            flexView.text_name.setTextColor(Color.parseColor("#131313"))
            flexView.view_line.visibility=View.VISIBLE
        }else{
            flexView.text_name.setTextColor(Color.parseColor("#6C6C6C"))
            flexView.view_line.visibility=View.GONE
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position:Int,payloads:List<Any>) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)
    }

    inner class flexView : RecyclerView.ViewHolder {

        val text_name: MediumTextView
        val view_line: View


        constructor(view: View) : super(view) {
            text_name = view.findViewById(R.id.text_name)
            view_line = view.findViewById(R.id.view_line)
        }

    }

}
