/*
 * Shows invoice-related rows from a list of InvoiceInfo, where each item's type picks one of three
 * layouts inside the same item_invoice view. Type 1 is an order that can be ticked for invoicing,
 * type 2 an invoice request with its review state, and any other type an issued invoice.
 * onBindViewHolder first hides every optional view, then reveals only what its branch needs. It
 * ends by tagging the check image and copy text with the row position and attaching the shared
 * click listener from the constructor. onUpdateHolder redraws only the check image from status.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.InvoiceInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

class InvoiceAdapter : BaseAdapter<InvoiceInfo> {


    constructor(context: Context, list: ArrayList<InvoiceInfo>, click: View.OnClickListener) : super(context,list,click)

    override fun onCreateView(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        val view: View = getInflater().inflate(R.layout.item_invoice, parent, false)
        return flexView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:Int) {
        val flexView = holder as flexView
        val info: InvoiceInfo? = getList().get(position)

        // All six optional views are hidden first because holders are reused. Each branch below
        // turns back on only its own views, so a row never shows a remark or tracking block left
        // over from another item.
        flexView.text_status.visibility=View.GONE
        flexView.image_check.visibility=View.GONE
        flexView.linear_remark.visibility=View.GONE
        flexView.relative_wuliu.visibility=View.GONE
        flexView.v_wuliu.visibility=View.GONE
        flexView.image_icon.visibility=View.GONE
        // Set for every type, but type 2 and the final branch overwrite it with type_title.
        flexView.text_power_title.setText(info!!.power_title)
        // Type 1 is an order row: the price comes from pay_price, the settlement time and order
        // number get their labels as prefixes, and both the check image and the icon are shown.
        if (info.type == 1)
        {
            flexView.text_price.setText(info.pay_price)
            flexView.text_time.setText("订单结算："+info.close_time)
            flexView.text_order_number.setText("订单号："+info.order_number)
            flexView.image_check.visibility=View.VISIBLE
            flexView.image_icon.visibility=View.VISIBLE
            // Status 1 shows invoice_yes and any other value shows invoice_not, the same rule
            // onUpdateHolder applies.
            if (info.status == 1)
            {
                flexView.image_check.setImageResource(R.drawable.invoice_yes)
            }
            else
            {
                flexView.image_check.setImageResource(R.drawable.invoice_not)
            }
        }
        else if (info.type == 2)
        {
            // Type 2 is an invoice request: the price comes from total_price, the creation time
            // goes in the order-number slot, and an orange #FF9600 status label takes its text
            // from check_status.
            flexView.text_status.visibility=View.VISIBLE
            flexView.text_price.setText(info.total_price)
            flexView.text_power_title.setText(info.type_title)
            flexView.text_order_number.setText(info.create_time)
            flexView.text_time.setText("发票内容："+info.content)
            flexView.text_status.setTextColor(Color.parseColor("#FF9600"))
            // check_status 1 reads "under review". A value of 2 reads "approved" and reveals the
            // tracking block with wuliu_number. Any other value, for example 0 or 3, reads
            // "failed", turns the label red #F03838 and shows the remark row.
            if (info.check_status==1)
            {
                flexView.text_status.setText("审核中")
            }
            else if (info.check_status==2)
            {
                flexView.text_status.setText("审核通过")
                flexView.relative_wuliu.visibility=View.VISIBLE
                flexView.v_wuliu.visibility=View.VISIBLE
                flexView.text_wuliu.setText("物流单号："+info.wuliu_number)
            }
            else{
                flexView.text_status.setText("审核失败")
                flexView.text_status.setTextColor(Color.parseColor("#F03838"))
                flexView.linear_remark.visibility=View.VISIBLE
                flexView.text_remark.setText("备注："+info.remark)
            }
        }
        else
        {
            // Any type other than 1 or 2 is an issued invoice with a grey #999999 "issued" label.
            // The tracking block appears only when check_status is 2.
            flexView.text_order_number.setText(info.create_time)
            flexView.text_status.setText("已出票")
            flexView.text_status.visibility=View.VISIBLE
            flexView.text_status.setTextColor(Color.parseColor("#999999"))
            flexView.text_price.setText(info.total_price)
            flexView.text_power_title.setText(info.type_title)
            flexView.text_time.setText("发票内容："+info.content)
            if (info.check_status==2)
            {
                flexView.relative_wuliu.visibility=View.VISIBLE
                flexView.v_wuliu.visibility=View.VISIBLE
                flexView.text_wuliu.setText("物流单号："+info.wuliu_number)
            }

        }
        // The position stored in each tag lets the single listener passed to the constructor tell
        // which row's check image or copy text was tapped. Both tags are set on every bind, since
        // a reused holder may now sit at a different position.
        flexView.image_check.tag=position
        flexView.image_check.setOnClickListener(getClick())
        flexView.text_copy.tag=position
        flexView.text_copy.setOnClickListener(getClick())
    }

    /**
     * Reads status again and swaps only the check image: invoice_yes for 1, invoice_not for
     * anything else. Texts and visibility stay as the last onBindViewHolder left them.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position:Int,payloads:List<Any>) {
        val flexView = holder as flexView
        val info: InvoiceInfo? = getList().get(position)
        if (info!!.status==1)
        {
            flexView.image_check.setImageResource(R.drawable.invoice_yes)
        }
        else
        {
            flexView.image_check.setImageResource(R.drawable.invoice_not)
        }
    }

    /**
     * Holds the thirteen child views looked up once in the constructor, so each bind reuses them
     * instead of searching the view tree again.
     */
    inner class flexView : RecyclerView.ViewHolder {


        val text_order_number: MediumTextView
        val text_status: MediumTextView
        val image_check: ImageView
        val text_power_title: BoldTextView
        val text_time: MediumTextView
        val text_price: BoldTextView
        val linear_remark: LinearLayout
        val relative_wuliu: RelativeLayout
        val v_wuliu: View
        val image_icon: ImageView
        val text_wuliu: MediumTextView
        val text_remark: MediumTextView
        val text_copy: MediumTextView



        constructor(view: View) : super(view) {
            text_order_number = view.findViewById(R.id.text_order_number)
            text_status = view.findViewById(R.id.text_status)
            image_check = view.findViewById(R.id.image_check)
            text_power_title = view.findViewById(R.id.text_power_title)
            text_time = view.findViewById(R.id.text_time)
            text_price = view.findViewById(R.id.text_price)
            linear_remark = view.findViewById(R.id.linear_remark)
            relative_wuliu = view.findViewById(R.id.relative_wuliu)
            v_wuliu = view.findViewById(R.id.v_wuliu)
            image_icon = view.findViewById(R.id.image_icon)
            text_wuliu = view.findViewById(R.id.text_wuliu)
            text_remark = view.findViewById(R.id.text_remark)
            text_copy = view.findViewById(R.id.text_copy)


        }


    }

}
