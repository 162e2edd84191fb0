/*
 * Shows the charging piles of one station, split into a fast tab and a slow tab. The station id
 * and the two tab counts come in through the launching intent. Each tab tap restyles both headers,
 * stores the chosen type and posts a request tagged with STATION_PILE_CODE. The reply comes back
 * through handler, which parses the data array into PileInfo items, stamps each with the current
 * type and replaces the adapter's rows, or shows the empty view when the array is empty. Tapping a
 * row opens PileDetailActivity for that pile's terminal number, or the login flow when no token is
 * stored.
 */
package com.valtavia.wxl.chargingpro.act.main

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.main.StationPileAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.PileInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class PileListActivity : ProActivity() {

    var adapter: StationPileAdapter? = null
    /**
     * Fast and slow counts are used only in the tab labels; they are read once from the intent,
     * default to 0, and are never refetched.
     */
    var fast = 0
    var power_id = 0
    var slow = 0
    /**
     * The selected tab, where 1 is fast and 2 is slow; it is sent as the request's type and copied
     * onto every parsed item.
     */
    var type = 1
    var page = 1
    /**
     * The backing list handed to the adapter; onItemClick reads terminal_number from it by
     * position.
     */
    var collectList: ArrayList<PileInfo> = ArrayList()

    override fun setContentView(): Int {
        return R.layout.act_pile_list
    }

    override fun initView() {
        setStatusBar(R.color.white)
        power_id = intent.getIntExtra("power_id", 0)
        slow = intent.getIntExtra("slow", 0)
        fast = intent.getIntExtra("fast", 0)
        titleBar!!.setTitle("电桩列表")
        checkView(1)
        findViewById<TextView>(R.id.text_fast).text = "快充 $fast"
        findViewById<TextView>(R.id.text_slow).text = "慢充 $slow"
    }

    override fun initData() {
        initAdapter()
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relative_fast).setOnClickListener { checkView(1) }
        findViewById<RelativeLayout>(R.id.relative_slow).setOnClickListener { checkView(2) }
    }

    /**
     * Both headers are first reset to grey, medium font and a hidden underline, and then the
     * chosen one is made dark, bold and underlined. A type other than 1 or 2 leaves both headers
     * unselected but is still stored and requested. Every call, including checkView(1) from
     * initView, starts a network fetch.
     */
    fun checkView(type: Int) {
        findViewById<TextView>(R.id.text_fast).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_fast).typeface =
            Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<View>(R.id.view_fast).visibility = View.GONE
        findViewById<TextView>(R.id.text_slow).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_slow).typeface =
            Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<View>(R.id.view_slow).visibility = View.GONE
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.text_fast).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_fast).typeface =
                    Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<View>(R.id.view_fast).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.text_slow).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_slow).typeface =
                    Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<View>(R.id.view_slow).visibility = View.VISIBLE
            }
        }
        this.type = type
        getInfo()
    }

    /**
     * Posts token, uid, station id and the current type as JSON. The reply arrives in handler
     * under STATION_PILE_CODE, and only that branch dismisses the loading dialog shown here.
     */
    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("power_id", power_id)
        json.put("type", type)
        HttpUtil.getInstance()
            .postJson(Config.STATION_PILE_URL, json.toString(), Config.STATION_PILE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = StationPileAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // An empty stored token counts as logged out, so the detail screen is not opened.
                if (Share.getToken(this@PileListActivity) == "") {
                    gotoLogin()
                    return
                }
                val intent = Intent(this@PileListActivity, PileDetailActivity::class.java)
                intent.putExtra("number", collectList[position].terminal_number)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {}
        })
    }

    override fun handler(msg: Message) {
        // The cast runs before the what check, so every message routed here must carry a String.
        val result = msg.obj as String
        if (msg.what == Config.STATION_PILE_CODE) {
            loadingDialog!!.dismiss()
            val root = JSONObject(result)
            val code = root.optInt("code")
            // Any other code leaves the dialog dismissed and the current rows unchanged.
            if (code == 200) {
                val data = root.optString("data")
                val objectList = gson!!.fromJson<ArrayList<PileInfo>>(data, object :
                    TypeToken<ArrayList<PileInfo?>?>() {}.type)
                // On an empty array the old adapter rows are kept, but the list is hidden behind
                // the no-data view.
                if (objectList!!.size == 0) {
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    // Each item gets the tab type that is current when the reply arrives, for
                    // example 2 after switching to slow.
                    for (item in objectList) {
                        item!!.type = type
                    }
                    adapter!!.updateDataClear(objectList)
                }
            }
        }
    }
}
