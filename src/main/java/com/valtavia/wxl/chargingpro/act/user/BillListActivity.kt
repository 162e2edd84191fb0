/*
 * Shows the user's income and expense records, fetched from the server 20 at a time. The page
 * field is the only paging state. Pull-to-refresh resets it to 1, load-more raises it by one, and
 * handler uses it to decide whether the reply replaces the list or is appended to it. An empty
 * first page swaps the list for the no-data view, and any empty page turns off further load-more.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.BillAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.act_bill.*

import org.json.JSONObject

class BillListActivity : ProActivity() {
    var adapter: BillAdapter?=null
    var collectList:ArrayList<MessageInfo> = ArrayList()
    /**
     * One-based page number sent with each request.
     */
    var page = 1
    override fun setContentView() = R.layout.act_bill

    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.title = "收支明细"
    }

    override fun initData() {
        initAdapter()
        // The first page is requested once, when the screen is created, not again on resume.
        getInfo()
    }

    override fun initListener() {
        refreshLayout.setOnRefreshListener {
            page =1
            getInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request; handler lowers it again if the request
            // fails.
            page+=1
            getInfo()
        }
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BillAdapter(this@BillListActivity,collectList)
        recyclerView.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * 获取列表
     */
    private fun getInfo() {
        val json = JSONObject()
        json.put("token",Share.getToken(this))
        json.put("uid",Share.getUid(this))
        json.put("page",page)
        // Page size: the server is asked for at most 20 records per page.
        json.put("num",20)
        HttpUtil.getInstance()
                .postJson(Config.BILL_LIST_URL, json.toString(),
                        Config.BILL_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val data = msg.obj as String
        if (msg.what== Config.BILL_LIST_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(data)
            val code = json.optInt("code")
            refreshLayout.finishRefresh()
            // Both indicators are stopped, since the reply may answer either a refresh or a
            // load-more.
            refreshLayout.finishLoadMore()
            if (code==200){
                val arr = json.optString("data")
                val datas = this@BillListActivity.gson!!.fromJson<ArrayList<MessageInfo>>(arr,
                        object : TypeToken<ArrayList<MessageInfo>>() {
                        }.type)

                // Any empty page ends paging, e.g. if page 3 returns 0 records, further load-more
                // reports no more data.
                if (datas.size==0){
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }

                // Page 1 replaces the list and chooses which view to show; later pages are
                // appended with updateData.
                if (page==1){
                    adapter!!.updateDataClear(datas)
                    if (datas.size==0){
                        recyclerView.visibility = View.GONE
                        linear_no_data.visibility = View.VISIBLE
                    }else{
                        recyclerView.visibility = View.VISIBLE
                        linear_no_data.visibility = View.GONE
                    }
                }else{
                    adapter!!.updateData(datas)
                }

            }else if (page>1){
                // The failed page is asked for again by the next load-more.
                page -= 1
            }
        }
    }


}
