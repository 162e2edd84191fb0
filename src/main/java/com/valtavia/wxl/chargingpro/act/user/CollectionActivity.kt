/*
 * Shows the user's saved charging stations and saved news items in one list, switched by two tabs.
 * checkView styles the chosen tab, swaps in the matching adapter, stores the tab's type code (4
 * for stations, 3 for news) and calls getInfo. getInfo posts a list request whose reply comes back
 * through handler. Tapping a row's delete icon first records the list code, row and item id in
 * fields, then postStatus sends them; on a 200 reply, handler removes that row from the list
 * chosen by type_collection. Pull to refresh and returning from a news detail both reload page 1.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.info.SearchDetailActivity
import com.valtavia.wxl.chargingpro.act.main.StationDetailActivity
import com.valtavia.wxl.chargingpro.adapter.user.CollectionInfoAdapter
import com.valtavia.wxl.chargingpro.adapter.user.CollectionStationAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.valtavia.wxl.chargingpro.info.StationInfo
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import java.util.ArrayList

import org.json.JSONObject

class CollectionActivity :ProActivity(){
    override fun setContentView(): Int {
        return R.layout.act_collection
    }

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("我的收藏")
        // Opens on the station tab, which builds the station adapter and starts the first list
        // request.
        checkView(4)
    }
    override fun initData() {
        // Creates a station adapter over collectList; checkView(4) also creates one, so whichever
        // runs later is the one attached to the RecyclerView.
        initAdapter()

    }
    override fun initListener() {
        findViewById<LinearLayout>(R.id.linear_station).setOnClickListener {
            checkView(4)
        }
        findViewById<LinearLayout>(R.id.linear_info).setOnClickListener {
            checkView(3)
        }
        // Refresh always restarts at page 1 and re-requests whichever tab type is current.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page=1
            getInfo()
        }
        // Load-more never asks for a second page; it only marks the list as complete, so one
        // request of up to 20 items fills the list.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 8888 is the request code used when opening a news detail from the news tab; the list is
        // reloaded whatever resultCode comes back.
        when(requestCode){
            8888->{
                page=1
                getInfo()
            }
        }
    }
    /**
     * Both labels are first reset to grey, medium weight and size 17 with their indicator hidden;
     * then the chosen tab gets black, bold, size 19 and a visible indicator. Any type other than 4
     * or 3 leaves both tabs unselected and the adapter unchanged, yet is still stored and sent in
     * the request.
     */
    fun checkView(type:Int){
        //缩小所有字体和变灰
        findViewById<TextView>(R.id.text_station).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.text_station).typeface=Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<TextView>(R.id.text_station).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17))
        findViewById<ImageView>(R.id.image_station).visibility=View.INVISIBLE

        findViewById<TextView>(R.id.text_info).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.text_info).typeface=Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<TextView>(R.id.text_info).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17))
        findViewById<ImageView>(R.id.image_info).visibility=View.INVISIBLE
        when(type){
            4->{
                //充电站
                findViewById<TextView>(R.id.text_station).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.text_station).typeface=Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<TextView>(R.id.text_station).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(com.wt.weiutils.R.dimen.sp_px_19))
                findViewById<ImageView>(R.id.image_station).visibility=View.VISIBLE
                // Re-creating the adapter makes the RecyclerView show station rows again before
                // the response arrives.
                initAdapter()
            }
            3->{
                //资讯
                findViewById<TextView>(R.id.text_info).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.text_info).typeface=Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<TextView>(R.id.text_info).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(com.wt.weiutils.R.dimen.sp_px_19))
                findViewById<ImageView>(R.id.image_info).visibility=View.VISIBLE
                // Example: tapping the news tab calls checkView(3), which clears collectListInfo
                // here, stores type 3 and requests type 3 items.
                initAdapterInfo()
            }
        }
        // type must be set before getInfo, since both the request body and the response parser
        // read it.
        this.type=type
        getInfo()
    }
    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        adapter= CollectionStationAdapter(this,collectList){
            // The row index travels in the clicked view's tag and is kept in position until the
            // delete response uses it.
            position=it.tag.toString().toInt()
            when(it.id){
                R.id.image_delete->{
                    // Records that the pending delete targets the station list; handler reads this
                    // rather than type to pick the list to remove from.
                    type_collection=4
                    other_id=collectList[position].id
                    postStatus()
                }
                R.id.linear_all-> {
                    val intent =
                        Intent(this, StationDetailActivity::class.java)
                    // The station detail receives the id value as it is, while the news detail
                    // below receives its id as a String.
                    intent.putExtra("id", collectList[position].id)
                    startActivity(intent)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {

            }
        })
    }
    private fun initAdapterInfo(){
        // Clears the old news rows so the previous data is not shown while the new list loads.
        collectListInfo.clear()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        adapterInfo= CollectionInfoAdapter(this,collectListInfo){
            position=it.tag.toString().toInt()
            when(it.id){
                R.id.image_delete->{
                    type_collection=3
                    other_id=collectListInfo[position].id
                    postStatus()
                }
                R.id.relative_all-> {
                    val intent =
                        Intent(this, SearchDetailActivity::class.java)
                    intent.putExtra("id", collectListInfo[position].id.toString())
                    // Started for result so onActivityResult can reload the list on code 8888.
                    startActivityForResult(intent,8888)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapterInfo
        adapterInfo!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {

            }
        })
    }
    /**
     * Both adapters can exist at once; only the one last assigned to the RecyclerView is shown.
     */
    var adapter: CollectionStationAdapter?=null
    var adapterInfo: CollectionInfoAdapter?=null
    var collectList=ArrayList<StationInfo>()
    var collectListInfo=ArrayList<InfoBean>()
    /**
     * Tab type code sent as the request's type and checked in handler: 4 parses stations, any
     * other value parses news items.
     */
    var type=4
    /**
     * Page number for the list request; this class only ever sets it to 1.
     */
    var page=1
    private fun getInfo(){
        val `object`=JSONObject()
        `object`.put("token", Share.getToken(this))
        `object`.put("uid", Share.getUid(this))
        `object`.put("page", page)
        // num caps each page at 20 items.
        `object`.put("num", 20)
        `object`.put("type", type)
        HttpUtil.getInstance().postJson(Config.COLLECTION_LIST_URL, `object`.toString(), Config.COLLECTION_LIST_CODE,"", handler)
        // The dialog is closed in handler when either response code arrives.
        loadingDialog!!.show()
    }

    /**
     * Set by a delete click just before postStatus: the list code, the item id sent as other_id,
     * and the row to remove on success.
     */
    var type_collection=0
    var other_id=0
    var position=0
    private fun postStatus(){
        val `object`=JSONObject()
        `object`.put("token", Share.getToken(this))
        `object`.put("uid", Share.getUid(this))
        `object`.put("type", type_collection)
        `object`.put("other_id", other_id)
        HttpUtil.getInstance().postJson(Config.SET_STATUS_URL, `object`.toString(), Config.SET_STATUS_CODE,"", handler)
        loadingDialog!!.show()
    }
    /**
     * msg.obj is cast to the response body String; msg.what tells which of the two requests it
     * answers.
     */
    override fun handler(msg: Message) {
        val response: String=msg.obj as String
        when (msg.what) {
            Config.SET_STATUS_CODE->{
                loadingDialog!!.dismiss()
                val `object`= JSONObject(response)
                val code: Int=`object`.optInt("code")
                // Only a code of 200 removes the row; any other reply leaves the list unchanged,
                // with the dialog already closed.
                if (code==200){
                    when(type_collection){
                        4->{
                            collectList.removeAt(position)
                            adapter!!.notifyItemRemoved(position)
                            adapter!!.notifyItemChanged(position)
                            // When the last row is deleted, the empty-state layout replaces the
                            // list.
                            if (collectList.size==0){
                                findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                            }else{
                                findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                            }
                        }
                        3->{
                            collectListInfo.removeAt(position)
                            adapterInfo!!.notifyItemRemoved(position)
                            adapterInfo!!.notifyItemChanged(position)
                            if (collectListInfo.size==0){
                                findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                            }else{
                                findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                            }
                        }
                    }
                }
            }
            Config.COLLECTION_LIST_CODE->{
                loadingDialog!!.dismiss()
                val `object`= JSONObject(response)
                val code: Int=`object`.optInt("code")
                // Refresh and load-more indicators are stopped before the code is checked, so they
                // also end on a failed reply.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (code==200){
                    val data=`object`.optString("data")
                    // The current value of type picks the element class for Gson; the data field
                    // is parsed as a JSON array.
                    if (type==4){
                        val lists= gson!!.fromJson<ArrayList<StationInfo>>(data, object : TypeToken<ArrayList<StationInfo>>() {}.type)
                        // The empty-state check uses the freshly parsed list handed to
                        // updateDataClear, not collectList.
                        adapter!!.updateDataClear(lists)
                        if (lists.size==0){
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                        }
                    }else{
                        // Any type other than 4 parses InfoBean elements and hands them to the
                        // news adapter.
                        val lists= gson!!.fromJson<ArrayList<InfoBean>>(data, object : TypeToken<ArrayList<InfoBean>>() {}.type)
                        adapterInfo!!.updateDataClear(lists)
                        if (lists.size==0){
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                        }
                    }
                }
            }
        }
    }

}
