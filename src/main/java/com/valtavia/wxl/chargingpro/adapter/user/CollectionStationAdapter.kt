/*
 * Binds StationInfo items to item_collection_station rows, showing name, a power and opening
 * summary, a total price, a parking rule, and fast and slow charger counts. flexView finds the
 * child views once. onBindViewHolder fills them from list[position] and hands the delete icon and
 * the row to the shared click listener, with the position as tag. It then posts a task that sizes
 * delete_layout to the row's measured height once layout has run.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.StationInfo
import com.wt.weiutils.HHLog
import com.wt.weiutils.assets.HeavyTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

import java.util.ArrayList

class CollectionStationAdapter(context: Context, list: ArrayList<StationInfo>, click: View.OnClickListener) : BaseAdapter<StationInfo>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.item_collection_station, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as flexView
        val bean = list[position]
        vh.text_name.text = bean.title
        // The summary line appears only when capacity is not the text "null". For example,
        // capacity 60, open_explain "24h" and comment_num 3 give "最快60kw | 24h | 3条评论".
        if (bean.capacity != "null") {
            vh.text_gonglv.text = "最快" + bean.capacity + "kw | " + bean.open_explain + " | " + bean.comment_num + "条评论"
            vh.text_gonglv.visibility = View.VISIBLE
        } else {
            vh.text_gonglv.visibility = View.GONE
        }

        vh.text_type.text = bean.ascription
        // The shown price is price plus server_price, both converted to Double and formatted by
        // df, so 1.5 and 0.5 pass 2.0 to df.
        vh.text_price.text = df.format(bean.price.toDouble() + bean.server_price.toDouble())

        // charge_type 1 to 4 picks the parking label. Any other value empties it, so the view
        // keeps nothing the recycled holder showed before.
        if (bean.charge_type == 1){
            vh.text_park_price.text = "停车收费：" + bean.parking_explain
        }else if (bean.charge_type == 2){
            vh.text_park_price.text = "停车免费：" + bean.parking_explain
        }else if (bean.charge_type == 3){
            vh.text_park_price.text = "限时免费：" + bean.parking_explain
        }else if (bean.charge_type == 4){
            vh.text_park_price.text = "充电免费：" + bean.parking_explain
        }else{
            vh.text_park_price.text = ""
        }

        // Count and total sit side by side, so fast_charging_num 3 and fast_charging_all_num 8
        // read as "3" and "/8". The slow pair works the same way.
        vh.text_fast.text = bean.fast_charging_num.toString()
        vh.text_fast_total.text = "/" + bean.fast_charging_all_num

        vh.text_slow.text = bean.slow_charge_num.toString()
        vh.text_slow_total.text = "/" + bean.slow_charge_all_num

        vh.image_delete.tag = position
        vh.image_delete.setOnClickListener(click)
        vh.linear_all.tag = position
        vh.linear_all.setOnClickListener(click)

        // The same LayoutParams object is captured here and changed inside the posted task.
        // Assigning it back to delete_layout requests a new layout with the new height.
        val layoutParams: ViewGroup.LayoutParams = vh.delete_layout.layoutParams
        //尝试获取控件高度，得到的值是0  在这里动态填充
        vh.linear_all.post {
            val height = vh.linear_all.height
            HHLog.e("TAG","高度>>>>>>>>>>>>" + height)
            layoutParams.height = height
            vh.delete_layout.layoutParams = layoutParams
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    /**
     * The holder looks up every child view once; each cast throws ClassCastException if the
     * layout's view at that id has a different type.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_gonglv = view.findViewById(R.id.text_gonglv) as MediumTextView
        val text_name = view.findViewById(R.id.text_name) as MediumTextView
        val text_price = view.findViewById(R.id.text_price) as HeavyTextView
        val text_park_price = view.findViewById(R.id.text_park_price) as MediumTextView
        val text_fast = view.findViewById(R.id.text_fast) as MediumTextView
        val text_fast_total = view.findViewById(R.id.text_fast_total) as MediumTextView
        val text_slow = view.findViewById(R.id.text_slow) as MediumTextView
        val text_slow_total = view.findViewById(R.id.text_slow_total) as MediumTextView
        val image_delete = view.findViewById(R.id.image_delete) as ImageView
        val text_type = view.findViewById(R.id.text_type) as MediumTextView
        val linear_all = view.findViewById(R.id.linear_all) as LinearLayout
        val delete_layout = view.findViewById(R.id.delete_layout) as RelativeLayout
    }
}
