/*
 * Lists the charging unit prices for one item whose id comes from the launching intent. It reuses
 * the pile-list layout with the fast/slow tab row hidden. It posts token, uid and id once from
 * initView, and fills the adapter when handler receives a UNIT_PRICE_CODE reply with code 200.
 * Both listener methods are empty, so tapping or long-pressing a row does nothing.
 */
package com.valtavia.wxl.chargingpro.act.main

import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.info.UnitPriceAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.UnitPriceInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class UnitPriceActivity : ProActivity() {

    var adapter: UnitPriceAdapter? = null
    var id = 0
    var collectList: ArrayList<UnitPriceInfo> = ArrayList()

    override fun setContentView(): Int {
        return R.layout.act_pile_list
    }

    override fun initView() {
        setStatusBar(R.color.white)
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the request id.
        id = intent.getIntExtra("id",0)
        titleBar!!.setTitle("充电单价")
        // The layout is shared with PileListActivity; hiding linear_check removes the fast/slow
        // headers that screen uses.
        findViewById<LinearLayout>(R.id.linear_check).visibility = View.GONE
        getInfo()
    }

    override fun initData() {
        initAdapter()
    }

    override fun initListener() {

    }

    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("id", id)
        HttpUtil.getInstance()
            .postJson(Config.UNIT_PRICE_URL, json.toString(), Config.UNIT_PRICE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = UnitPriceAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {}
        })
    }

    /**
     * Only the UNIT_PRICE_CODE reply is handled, and a non-200 code just closes the dialog. On
     * success the parsed list replaces the adapter's rows, and the no-data view is not toggled
     * here whatever the list size.
     */
    override fun handler(msg: Message) {
        // The cast runs before the what check, so any message routed here must carry a String.
        val result = msg.obj as String
        if (msg.what == Config.UNIT_PRICE_CODE) {
            loadingDialog!!.dismiss()
            val root = JSONObject(result)
            val code = root.optInt("code")
            if (code == 200) {
                val data = root.optString("data")
                val objectList = gson!!.fromJson<ArrayList<UnitPriceInfo>>(data, object :
                    TypeToken<ArrayList<UnitPriceInfo?>?>() {}.type)
                adapter!!.updateDataClear(objectList)
            }
        }
    }
}
