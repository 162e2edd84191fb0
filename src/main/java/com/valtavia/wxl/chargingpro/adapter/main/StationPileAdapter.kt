/*
 * Binds each PileInfo in the list to an item_pile row in a station's list of charging piles.
 * onCreateView inflates the row and wraps it in flexView, which looks up every child view once.
 * onBindViewHolder then fills those cached views from the item at the given position. Each row
 * shows either a status icon or a status panel with a figure, chosen by the pile's status. Tapping
 * the copy area puts the pile's terminal number on the clipboard.
 */
package com.valtavia.wxl.chargingpro.adapter.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.PileInfo
import com.wt.weiutils.assets.HeavyTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

//充电站电桩列表
class StationPileAdapter(context: Context, list: ArrayList<PileInfo>) : ProBaseAdapter<PileInfo>(context, list) {

    /**
     * Rows are recycled, so the panel and the icon are both hidden first, and only the branch for
     * the current status shows one again. A status that matches no branch, such as 6, leaves both
     * hidden.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder as flexView
        val info = list[position]
        view.linear_status.visibility = View.GONE
        view.image_icon.visibility = View.GONE
        // Only type 1 gets the first label; every other value, including 0, falls through to the
        // second.
        if (info.type == 1) {
            view.text_current.text = "直流快充"
        } else {
            view.text_current.text = "交流慢充"
        }
        view.text_number.text = info.number
        view.text_number_zhong.text = info.terminal_number
        // The numbers are joined as text with no formatting, so a max_electric_current of 250
        // gives "最大250A".
        view.text_dianliu.text = "最大" + info.max_electric_current + "A"
        view.text_dianya.text = "最大" + info.max_voltage + "V"
        view.text_gonglv.text = "最大功率" + info.capacity + "KW"

        // Statuses 0, 1, 4, 5 and 10 pick a drawable for the icon, while 2 and 3 show the panel
        // instead, so a row never shows both.
        when (info.status) {
            0 -> {
                view.image_icon.visibility = View.VISIBLE
                view.image_icon.setImageResource(R.drawable.pile_kong)
            }
            1 -> {
                view.image_icon.visibility = View.VISIBLE
                view.image_icon.setImageResource(R.drawable.pile_cha)
            }
            2 -> {
                view.linear_status.visibility = View.VISIBLE
                //充电中
                view.text_status.text = "充电中"
                // The soc value is shown as given, while status 3 below always writes a fixed
                // "100".
                view.text_speed.text = info.soc
            }
            3 -> {
                view.linear_status.visibility = View.VISIBLE
                //已充满
                view.text_status.text = "已充满"
                view.text_speed.text = "100"
            }
            4 -> {
                view.image_icon.visibility = View.VISIBLE
                view.image_icon.setImageResource(R.drawable.pile_yuyue)
            }
            5 -> {
                view.image_icon.visibility = View.VISIBLE
                view.image_icon.setImageResource(R.drawable.pile_gu)
            }
            10 -> {
                view.image_icon.visibility = View.VISIBLE
                view.image_icon.setImageResource(R.drawable.pile_li)
            }
        }
        // The listener captures the info from this bind, and rebinding the holder replaces it, so
        // a tap always copies the terminal number of the row currently shown.
        view.linear_copy.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("text", info.terminal_number))
            Toast.makeText(context, "终端编码已复制", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_pile, parent, false)
        return flexView(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Holds the row's child views, found once per inflated row so that binding never has to search
     * the layout again.
     */
    inner class flexView : RecyclerView.ViewHolder {
        val linear_status: LinearLayout
        val linear_copy: LinearLayout
        val image_icon: ImageView
        val text_status: MediumTextView
        val text_speed: HeavyTextView
        val text_current: MediumTextView
        val text_number: MediumTextView
        val text_number_zhong: MediumTextView
        val text_dianliu: MediumTextView
        val text_dianya: MediumTextView
        val text_gonglv: MediumTextView

        constructor(view: View) : super(view) {
            linear_status = view.findViewById(R.id.linear_status)
            image_icon = view.findViewById(R.id.image_icon)
            text_status = view.findViewById(R.id.text_status)
            text_speed = view.findViewById(R.id.text_speed)
            text_current = view.findViewById(R.id.text_current)
            text_number = view.findViewById(R.id.text_number)
            linear_copy = view.findViewById(R.id.linear_copy)
            text_number_zhong = view.findViewById(R.id.text_number_zhong)
            text_dianliu = view.findViewById(R.id.text_dianliu)
            text_dianya = view.findViewById(R.id.text_dianya)
            text_gonglv = view.findViewById(R.id.text_gonglv)
        }
    }
}
