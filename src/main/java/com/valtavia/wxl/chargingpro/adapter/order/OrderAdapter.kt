/*
 * Fills an item_order row for each OrderInfo, turning the order's status into a label, text colors
 * and a choice of which pay, linear_gua and comment sections appear. onCreateView inflates the
 * row, and flexView caches its child views. onBindViewHolder writes the shared fields first, then
 * branches on order_status to adjust them. The comment button in every row shares the click
 * listener passed to the constructor, and its tag carries the row position so that listener can
 * find the order.
 */
package com.valtavia.wxl.chargingpro.adapter.order

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.OrderInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

class OrderAdapter(context: Context, list: ArrayList<OrderInfo>, click: View.OnClickListener) : BaseAdapter<OrderInfo>(context, list, click) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder as flexView
        val info = list[position]

        // The plain fields are written before the status branch because status 1 later overwrites
        // the settlement line set here.
        view.text_order_number.text = "订单号：" + info.order_number
        view.text_title.text = info.power_title
        view.text_zhuang_num.text = "电桩编码：" + info.pole_number
        view.text_start_time.text = "订单结算：" + info.end_time
        view.text_zhong_num.text = "终端编码：" + info.terminal_number
        view.text_price.text = df.format(info.total_price.toDouble())
        // Rows are recycled, so every optional section is hidden here, and only the branch for the
        // current status turns its parts back on.
        view.linear_pay.visibility = View.GONE
        view.linear_gua.visibility = View.GONE
        view.text_pay_content.visibility = View.GONE
        view.text_pay.visibility = View.GONE
        view.text_comment.visibility = View.GONE
        // Statuses 1 and 2 share the green label and red price. Status 1 also blanks the
        // settlement time to "--", which works only because that line was already written above.
        if (info.order_status == 2 || info.order_status == 1) {
            //充电中
            view.text_status.text = "充电中"
            view.text_status.setTextColor(Color.parseColor("#03AC4C"))
            view.text_price.setTextColor(Color.parseColor("#F03838"))
            view.text_price_unit.setTextColor(Color.parseColor("#F03838"))
            if (info.order_status == 1) {
                view.text_start_time.text = "订单结算：--"
            }
        } else if (info.order_status == 3) {
            //待付款
            view.text_status.text = "待付款"
            view.text_status.setTextColor(Color.parseColor("#FF9600"))
            view.text_price.setTextColor(Color.parseColor("#F03838"))
            view.text_price_unit.setTextColor(Color.parseColor("#F03838"))
            view.linear_pay.visibility = View.VISIBLE
            view.text_pay_content.visibility = View.VISIBLE
            view.text_pay.visibility = View.VISIBLE
            if (info.hang_price.toDouble() > 0) {
                view.text_price_gua.setTextColor(Color.parseColor("#F03838"))
                view.text_price_unit_gua.setTextColor(Color.parseColor("#F03838"))
                //挂单结算
                view.linear_gua.visibility = View.VISIBLE
                view.text_finish_time.text = "结束充电：" + info.end_time
                view.text_price_gua.text = info.hang_price
            }
        } else if (info.order_status == 4) {
            //已完成
            view.text_status.text = "已完成"
            view.text_status.setTextColor(Color.parseColor("#999999"))
            view.text_price.setTextColor(Color.parseColor("#202020"))
            view.text_price_unit.setTextColor(Color.parseColor("#202020"))
            // This is the same block as for status 3, but it uses the dark text color that this
            // branch applies to the main price.
            if (info.hang_price.toDouble() > 0) {
                view.text_price_gua.setTextColor(Color.parseColor("#202020"))
                view.text_price_unit_gua.setTextColor(Color.parseColor("#202020"))
                //挂单结算
                view.linear_gua.visibility = View.VISIBLE
                view.text_finish_time.text = "结束充电：" + info.end_time
                view.text_price_gua.text = info.hang_price
            }
            // When is_comment is 0, linear_pay is reused to hold only the comment button, because
            // text_pay and text_pay_content stay hidden in this branch.
            if (info.is_comment == 0) {
                //评价  0无评价  1已评价
                view.linear_pay.visibility = View.VISIBLE
                view.text_comment.visibility = View.VISIBLE
            }
        }

        // The tag and listener are set on every bind, whatever the status, so a recycled row's
        // button always reports its current position to the shared listener.
        view.text_comment.tag = position
        view.text_comment.setOnClickListener(click)
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_order, parent, false)
        return flexView(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Caches the row's child views once per inflation; each field is looked up by the layout id of
     * the same name.
     */
    inner class flexView : RecyclerView.ViewHolder {
        val text_price_unit_gua: BoldTextView
        val text_price_gua: BoldTextView
        val linear_gua: LinearLayout
        val text_price: BoldTextView
        val text_price_unit: BoldTextView
        val linear_pay: LinearLayout
        val text_pay: MediumTextView
        val text_pay_content: MediumTextView
        val text_comment: MediumTextView
        val text_finish_time: MediumTextView
        val text_order_number: MediumTextView
        val text_status: MediumTextView
        val text_title: BoldTextView
        val text_zhuang_num: MediumTextView
        val text_zhong_num: MediumTextView
        val text_start_time: MediumTextView

        constructor(view: View) : super(view) {
            text_status=view.findViewById(R.id.text_status)
            text_order_number=view.findViewById(R.id.text_order_number)
            text_title=view.findViewById(R.id.text_title)
            text_zhuang_num=view.findViewById(R.id.text_zhuang_num)
            text_zhong_num=view.findViewById(R.id.text_zhong_num)
            text_start_time=view.findViewById(R.id.text_start_time)
            text_finish_time=view.findViewById(R.id.text_finish_time)
            text_comment=view.findViewById(R.id.text_comment)
            text_pay_content=view.findViewById(R.id.text_pay_content)
            text_pay=view.findViewById(R.id.text_pay)
            linear_pay=view.findViewById(R.id.linear_pay)
            text_price_unit=view.findViewById(R.id.text_price_unit)
            text_price=view.findViewById(R.id.text_price)
            linear_gua=view.findViewById(R.id.linear_gua)
            text_price_unit_gua=view.findViewById(R.id.text_price_unit_gua)
            text_price_gua=view.findViewById(R.id.text_price_gua)
        }
    }
}
