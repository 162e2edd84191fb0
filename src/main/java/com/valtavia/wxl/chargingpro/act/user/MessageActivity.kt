/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more. The page field
 * drives paging: refresh resets it to 1, load-more increments it, and getInfo posts it with the
 * token, the uid and a page size of 20. handler routes replies by message code. A first page
 * replaces the rows, and a later page is appended. Tapping a row's linear_status flips that
 * message's status. When the message has not been looked at, that tap also posts setSee, and the
 * shared position field tells handler which row to mark with look = 1.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.graphics.Color
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.MessageAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class MessageActivity : ProActivity(){

    var adapter: MessageAdapter?= null
    /**
     * Index of the last tapped row; written by the adapter callback and read when the
     * MESSAGE_SEE_CODE reply arrives.
     */
    var position: Int = 0
    var collectList: ArrayList<MessageInfo> = arrayListOf()
    /**
     * One-based page number sent with each list request.
     */
    var page = 1

    override fun setContentView(): Int {
        return R.layout.act_list_base
    }

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.title = "消息"
    }

    override fun initData() {

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(Color.parseColor("#f5f5f5"))

        initAdapter()
        getInfo()
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            getInfo()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Incremented before the request; handler steps it back if the page fails.
            page ++
            getInfo()
        }

    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = MessageAdapter(
            this,
            collectList
        ){
            // The row index comes from the clicked view's tag, so the adapter must tag each view
            // with its position in a form whose string parses as an Int.
            position = it.tag.toString().toInt()
            when(it.id){
                R.id.linear_status -> {
                    // Status flips between 1 and 0. Only a switch to 1 on a message with look == 0
                    // sends the request, for example status 0 and look 0 becomes status 1 plus
                    // setSee(id).
                    if(collectList[position].status == 1){
                        collectList[position].status = 0
                    }else{
                        collectList[position].status = 1
                        if(collectList[position].look == 0) {
                            setSee(collectList[position].id)
                        }
                    }
                    // Only the tapped row is rebound.
                    adapter!!.notifyItemChanged(position)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {}
        })
    }

    private fun getInfo(){
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("page", page)
        // Page size; pages are assumed to be fixed at 20 rows.
        json.put("num", 20)
        HttpUtil.getInstance().postJson(Config.MESSAGE_LIST_URL, json.toString(), Config.MESSAGE_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun setSee(id: Int) {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("id", id)
        HttpUtil.getInstance().postJson(Config.MESSAGE_SEE_URL, json.toString(), Config.MESSAGE_SEE_CODE, "", handler)
        // The dialog is dismissed in handler when the MESSAGE_SEE_CODE reply arrives.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val s = msg.obj as String
        if (msg.what == Config.MESSAGE_SEE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            if(json.optInt("code") == 200){
                // look is set only after the server answers 200, so after a failure it stays 0 and
                // the next switch to status 1 sends the request again.
                collectList[position].look = 1
                adapter!!.notifyItemChanged(position)
            }
        }else if(msg.what == Config.MESSAGE_LIST_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            val code = json.optInt("code")
            // Both indicators are stopped whatever the code, so neither spinner is left running on
            // failure.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            if(code == 200){
                val data = json.optString("data")
                val list = gson!!.fromJson<ArrayList<MessageInfo>>(data, object : TypeToken<ArrayList<MessageInfo>>() {

                }.type)
                // An empty page, for example page 3 returning no rows, turns load-more off.
                if(list.size == 0)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                // Page 1 replaces the rows and sets the empty-state views, and later pages are
                // appended through updateData.
                if(page == 1){
                    adapter!!.updateDataClear(list)
                    if(list.size == 0) {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                    }else{
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                    }
                }else{
                    adapter!!.updateData(list)
                }
            }else if(page > 1){
                // The failed page is asked for again by the next load-more.
                page --
            }
        }
    }
}
