/*
 * Shows the user's own feedback entries in a pull-to-refresh list, twenty per request, and opens
 * FeedbackDetailActivity with the tapped entry's id. initData builds the adapter over collectList
 * and asks for page 1. Refresh resets page to 1 and load-more raises it, each followed by getInfo,
 * which posts token, uid, page and num as JSON. The reply comes back into handler tagged
 * FEEDBACK_LIST_CODE. There, page 1 replaces the adapter's data and switches between the list and
 * the no-data view, while later pages are appended.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.graphics.Color
import android.os.Message
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.FeedbackAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class FeedbackListActivity :ProActivity(){
    /**
     * Page number sent with the next request. It starts at 1, refresh sets it back to 1 and
     * load-more raises it, and handler reads it to choose between replacing and appending.
     */
    var page=1
    /**
     * This same list instance is handed to FeedbackAdapter, and the item click reads ids from it
     * by adapter position.
     */
    var collectList=ArrayList<MessageInfo>()
    var adapter:FeedbackAdapter?=null
    override fun setContentView(): Int {
        return R.layout.act_list_base
    }

    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("我的反馈")
        titleBar!!.setBackgroundColor(Color.parseColor("#F2F3F5"))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setBackgroundColor(Color.parseColor("#F2F3F5"))
    }

    override fun initData() {
        initAdapter()
        getInfo()
    }

    private fun getInfo(){
        var obj=JSONObject()
        obj.put("token",Share.getToken(this))
        obj.put("uid",Share.getUid(this))
        obj.put("page",page)
        // Page size is fixed at 20 entries per request.
        obj.put("num",20)
        HttpUtil.getInstance().postJson(Config.FEEDBACK_LIST_URL,obj.toString(),
            Config.FEEDBACK_LIST_CODE,"",handler)
        // The dialog is closed in handler once the FEEDBACK_LIST_CODE reply arrives.
        loadingDialog!!.show()
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page=1
            getInfo()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Raised before getInfo so the request and handler both see the page being loaded; for
            // example, 1 becomes 2 on the first load-more.
            page++
            getInfo()
        }
    }

    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        adapter= FeedbackAdapter(this,collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        adapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                var intent= Intent(this@FeedbackListActivity, FeedbackDetailActivity::class.java)
                intent.putExtra("id",collectList[position].id)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    override fun handler(msg: Message) {
        var str=msg.obj as String
        if(msg.what==Config.FEEDBACK_LIST_CODE){
            // The dialog and the pull are ended before the code check, so a non-200 reply still
            // closes them but leaves the list and `page` as they were.
            loadingDialog!!.dismiss()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            var obj=JSONObject(str)
            if(obj.optInt("code")==200){
                var info=obj.optString("data")
                var list= gson!!.fromJson<ArrayList<MessageInfo>>(info,
                    object : TypeToken<ArrayList<MessageInfo>>(){}.type)
                // Page 1 comes from the first load or a refresh, so its result replaces everything
                // shown, and an empty page 1 hides the list behind linear_no_data.
                if(page==1){
                    adapter!!.updateDataClear(list)
                    if(list.size==0){
                        findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                    }else{
                        findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                    }
                }else{
                    // Later pages are appended. An empty later page adds nothing and leaves page
                    // at its raised value.
                    adapter!!.updateData(list)
                }

            }else if(page>1){
                // The failed page is asked for again by the next load-more.
                page--
            }
        }
    }
}
