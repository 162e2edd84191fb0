/*
 * Binds one charging-station row per StationInfo: name, fastest power, opening note, comment
 * count, total price, parking terms, free and total fast and slow charger counts, distance, and
 * promotion or source labels. onCreateView inflates item_station and wraps it in flexView, which
 * looks up every child once. onBindViewHolder then fills those children from list[position]. Every
 * optional view is explicitly shown or hidden on each bind, so a recycled row never keeps another
 * station's state. The navigation button opens a DaohangDialog that hands the station's
 * coordinates and address to the chosen map app.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.StationInfo
import com.valtavia.wxl.chargingpro.utils.MapUtil
import com.valtavia.wxl.chargingpro.utils.dialog.DaohangDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.HeavyTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter
import com.wt.weiutils.utils.ToastUtils

import java.util.ArrayList

class StationAdapter(context: Context, list: ArrayList<StationInfo>) : ProBaseAdapter<StationInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout's size parameters resolve against it.
        val view: View = inflater.inflate(R.layout.item_station, parent, false)
        return flexView(view)
    }

    /**
     * Payloads are ignored, so every refresh of a row goes through the full onBindViewHolder.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var view: flexView = holder as flexView
        val info: StationInfo = list[position]
        view.text_name.setText(info.title)
        // A null capacity hides the power text instead of showing "null"; capacity 60 shows
        // "最快60kw".
        if (info.capacity != null) {
            view.text_gonglv.setText("最快" + info.capacity + "kw")
            view.text_gonglv.visibility=View.VISIBLE
        } else {
            view.text_gonglv.visibility=View.GONE
        }
        // Both a null and an empty explanation collapse the view, so no blank gap is left in the
        // row.
        if (info.open_explain != null && info.open_explain.isNotEmpty()) {
            view.text_explain.visibility=View.VISIBLE
            view.text_explain.setText(info.open_explain)
        } else {
            view.text_explain.visibility=View.GONE
        }
        // The count is joined to the suffix, so comment_num 12 shows "12条评论".
        view.text_comment.setText(info.comment_num.toString()+"条评论")
        // Shows the sum of price and server_price, and df formats the result: price 1.2 and
        // server_price 0.8 give 2.0 before formatting.
        view.text_price.setText(df.format(info.price.toDouble()+info.server_price.toDouble()))
        // charge_type 1 to 4 picks the parking prefix. Any other value empties the text, so the
        // view keeps nothing from a reused row.
        if (info.charge_type == 1) {
            view.text_park_price.setText("停车收费："+info.parking_explain)
        } else if (info.charge_type == 2) {
            view.text_park_price.setText("停车免费："+info.parking_explain)
        }else if (info.charge_type == 3) {
            view.text_park_price.setText("限时免费："+info.parking_explain)
        }else if (info.charge_type == 4) {
            view.text_park_price.setText("充电免费："+info.parking_explain)
        }else {
            view.text_park_price.setText("")
        }
        // Free and total counts go to separate views, and the total gets a leading slash: 3 free
        // of 10 fast chargers shows "3" and "/10".
        view.text_fast.setText(info.fast_charging_num.toString())
        view.text_fast_total.setText("/"+info.fast_charging_all_num.toString())
        view.text_slow.setText(info.slow_charge_num.toString())
        view.text_slow_total.setText("/"+info.slow_charge_all_num.toString())
        view.text_distance.setText(info.distance)
        // All three labels are hidden first, and only the ones with text are shown again. The
        // background and text colour of text_labels are set in both branches, because the two user
        // types style that view differently and a reused row may hold the other style.
        if (Share.getUserType(context)==1){
            view.text_labels.visibility=View.GONE
            view.text_labels1.visibility=View.GONE
            view.text_labels2.visibility=View.GONE
            // An activity name takes priority: when it is non-empty, the integral and coupon
            // labels stay hidden even if they have text.
            if (info.activity_name != ""){
                view.text_labels.visibility=View.VISIBLE
                view.text_labels.setBackgroundResource(R.drawable.btn_f8dfdc_line4)
                view.text_labels.setTextColor(Color.parseColor("#f83f3f"))
                view.text_labels.setText(info.activity_name)
            }else{
                // The integral and coupon labels are checked independently, so either one, both or
                // neither can appear.
                if (info.integral_name != ""){
                    view.text_labels1.visibility=View.VISIBLE
                    view.text_labels1.setText(info.integral_name)
                }
                if (info.coupon_name != ""){
                    view.text_labels2.visibility=View.VISIBLE
                    view.text_labels2.setText(info.coupon_name)
                }
            }
        }else{
            view.text_labels.visibility=View.GONE
            view.text_labels1.visibility=View.GONE
            view.text_labels2.visibility=View.GONE
            // For user types other than 1, only the source name can appear, in text_labels with a
            // blue circle and white text.
            if (info.source_name != ""){
                view.text_labels.visibility=View.VISIBLE
                view.text_labels.setBackgroundResource(R.drawable.btn_0084ff_circle)
                view.text_labels.setTextColor(Color.parseColor("#FFFFFF"))
                view.text_labels.setText(info.source_name)
            }
        }
        // The row position is stored on the button and read back at click time. Rebinding a
        // recycled row overwrites the tag, so the click always resolves to the station the row
        // currently shows.
        view.linear_daohang.tag=position
        view.linear_daohang.setOnClickListener {
            // This lookup shadows the info bound above and reads list when the click happens, not
            // when the row was bound.
            val info = list[view.linear_daohang.tag.toString().toInt()]
            val daohangDialog = DaohangDialog(context, object : DaohangDialog.OnClick {
                override fun click(view: View?) {
                    // The dialog passes the tapped option, and its id picks the map app. For an
                    // unknown id nothing happens.
                    when (view!!.id) {
                        R.id.text_baidu -> {
                            // When the app is missing, a toast is shown and return leaves click,
                            // so no navigation is attempted. The Amap and Tencent branches below
                            // follow the same pattern.
                            if (!MapUtil.isBaiduMapInstalled()) {
                                ToastUtils.showInfoToast(context, "未安装百度地图！")
                                return
                            }
                            // Only the destination comes from the station: its latitude, longitude
                            // and address.
                            MapUtil.openBaiDuNavi(context, 0.0, 0.0, "", info.pos_latitude, info.pos_longitude, info.address);
                        }
                        R.id.text_gaode -> {
                            if (!MapUtil.isGdMapInstalled()) {
                                ToastUtils.showInfoToast(context, "未安装高德地图！")
                                return
                            }
                            MapUtil.openGaoDeNavi(context, 0.0, 0.0, "", info.pos_latitude, info.pos_longitude, info.address);
                        }
                        R.id.text_tengxun -> {
                            if (!MapUtil.isTencentMapInstalled()) {
                                ToastUtils.showInfoToast(context, "未安装腾讯地图！")
                                return
                            }
                            MapUtil.openTencentMap(context, 0.0, 0.0, "", info.pos_latitude, info.pos_longitude, info.address);
                        }
                    }
                }
            })
            daohangDialog.show()
        }
    }

    /**
     * Holds direct references to the row's children, found once per inflated view so that binding
     * does no view lookups.
     */
    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_gonglv = view.findViewById<MediumTextView>(R.id.text_gonglv)
        val text_name = view.findViewById<MediumTextView>(R.id.text_name)
        val text_explain = view.findViewById<MediumTextView>(R.id.text_explain)
        val text_comment = view.findViewById<MediumTextView>(R.id.text_comment)
        val text_price = view.findViewById<HeavyTextView>(R.id.text_price)
        val text_labels = view.findViewById<MediumTextView>(R.id.text_labels)
        val text_labels2 = view.findViewById<MediumTextView>(R.id.text_labels2)
        val text_labels1 = view.findViewById<MediumTextView>(R.id.text_labels1)
        val text_park_price = view.findViewById<MediumTextView>(R.id.text_park_price)
        val text_fast = view.findViewById<MediumTextView>(R.id.text_fast)
        val text_fast_total = view.findViewById<MediumTextView>(R.id.text_fast_total)
        val text_slow = view.findViewById<MediumTextView>(R.id.text_slow)
        val text_slow_total = view.findViewById<MediumTextView>(R.id.text_slow_total)
        val text_distance = view.findViewById<MediumTextView>(R.id.text_distance)
        val linear_daohang = view.findViewById<LinearLayout>(R.id.linear_daohang)
    }
}
