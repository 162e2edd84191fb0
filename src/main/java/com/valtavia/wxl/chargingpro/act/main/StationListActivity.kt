/*
 * Shows a searchable, paged list of charging stations with an auto-playing banner, a row of
 * toggleable label chips, a sort-order dialog and a switch to a map fragment. initView sets up the
 * views and adapters, and initData asks for the banner and the first page. Every filter change
 * (keywords, order, labels) resets page to 1 and calls getInfo, which reads the shared query
 * fields page, order, labels and keywords. Both requests post JSON through HttpUtil with this
 * activity's handler. handler routes each reply by its message code: page 1 replaces the list,
 * labels and sort types, and later pages append.
 */
package com.valtavia.wxl.chargingpro.act.main

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.main.StationAdapter
import com.valtavia.wxl.chargingpro.adapter.main.StationLabelsAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.fragment.main.StationMapFragment
import com.valtavia.wxl.chargingpro.info.BannerResp
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.info.StationInfo
import com.valtavia.wxl.chargingpro.utils.dialog.TypeDialog
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import org.json.JSONObject

class StationListActivity:ProActivity() {
    /**
     * Sort options built from index_cate in each successful page-1 reply, where each entry's id is
     * its position in that array; the type dialog hands that id back as order.
     */
    var typeList:ArrayList<MessageInfo> = arrayListOf()
    /**
     * The page number is 1-based. Every filter change and refresh resets it to 1, load-more
     * increments it, and handler steps it back when a later page fails.
     */
    var page:Int=1
    /**
     * Sent as "order". It is 0 until the user picks from the type dialog, then becomes the picked
     * entry's position in index_cate.
     */
    var order=0
    /**
     * Comma-joined index values of the selected chips, rebuilt on every chip tap; an empty value
     * sends no label filter.
     */
    var labels=""
    var keywords="" //搜索关键词
    var is_map=false //是否显示地图
    var stationList= arrayListOf<StationInfo>() //数据列表数组对象
    var labelList= arrayListOf<MessageInfo>()
    /**
     * Created in initSalesBanner before any banner reply can arrive. The click listener indexes it
     * by banner position, so it must hold the same items that were last given to the XBanner.
     */
    private var mBannerList: ArrayList<BannerResp>? = null
    var adapter: StationAdapter? = null
    var adapterLabel: StationLabelsAdapter? = null
    override fun setContentView(): Int {
        return R.layout.act_station_list
    }

    @SuppressLint("MissingInflatedId", "UseCompatLoadingForDrawables")
    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("搜索电站")
        keywords = intent.getStringExtra("keywords").toString()
        findViewById<MediumEditView>(R.id.edit_search).setText(keywords)
        // The clear icon is shown only while the box has text; afterTextChanged repeats the same
        // check on each edit.
        if (findViewById<MediumEditView>(R.id.edit_search).text.toString()==""){
            findViewById<ImageView>(R.id.imageClear).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.imageClear).visibility = View.VISIBLE
        }
        // The adapters must exist before initData runs, because handler dereferences adapter and
        // adapterLabel with !! when the replies arrive.
        initSalesBanner()
        initLabelAdapter()
        initAdapter()
    }
    override fun initData() {
        // Two requests go out, and each shows the loading dialog; only the list reply dismisses
        // it.
        loadSalesBannerAction()
        getInfo()
    }

    override fun initListener() {
        findViewById<MediumEditView>(R.id.edit_search).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<MediumEditView>(R.id.edit_search).text.toString()==""){
                    findViewById<ImageView>(R.id.imageClear).visibility = View.GONE
                }else{
                    findViewById<ImageView>(R.id.imageClear).visibility = View.VISIBLE
                }
            }
        })
        findViewById<ImageView>(R.id.imageClear).setOnClickListener {
            // Clearing resets keywords and page and reloads the list, even in map mode where the
            // list is hidden.
            findViewById<MediumEditView>(R.id.edit_search).setText("")
            keywords=""
            page=1
            getInfo()
        }
        //下拉刷新数据
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Pull-to-refresh also reloads the banner and restarts from the first page, so handler
            // replaces the rows instead of appending.
            loadSalesBannerAction()
            page = 1
            getInfo()
        }
        //上拉加载数据
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Load-more only advances page, and handler appends the results because page is then
            // above 1.
            page++
            getInfo()
        }
        findViewById<LinearLayout>(R.id.linear_map).setOnClickListener {
            is_map = !is_map
            // Switching modes clears the container. Entering map mode always puts a new map
            // fragment with the current keywords in place of the old one, and leaving it removes it.
            findViewById<LinearLayout>(R.id.linearAddView).removeAllViews()
            if (is_map){
                //地图模式
                findViewById<MediumTextView>(R.id.text_pattern).text = "列表模式"
                findViewById<ImageView>(R.id.image_pattern).setImageResource(R.drawable.main_list)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
                // The map fragment receives only the keywords through its arguments; the labels
                // and order filters are not passed to it.
                val fragment = StationMapFragment()
                val bundle= Bundle()
                bundle.putString("keywords",keywords)
                fragment.arguments = bundle
                // commitAllowingStateLoss lets the swap run even after the activity has saved its
                // state, at the cost that the change can be lost if the activity is restored.
                supportFragmentManager.beginTransaction().replace(R.id.linearAddView, fragment).commitAllowingStateLoss()
            }else{
                //列表模式
                findViewById<MediumTextView>(R.id.text_pattern).text = "地图模式"
                findViewById<ImageView>(R.id.image_pattern).setImageResource(R.drawable.main_map)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
                // The fragment is removed only if one is attached, so toggling back is harmless
                // when none exists.
                supportFragmentManager.findFragmentById(R.id.linearAddView)?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
            }
        }
        findViewById<MediumTextView>(R.id.text_type).setOnClickListener {
            // The dialog lists typeList, which stays empty until the first successful page-1
            // reply.
            val typeDialog=TypeDialog(this,object :TypeDialog.OnClick{
                override fun click(title: String, id:Int) {
                    findViewById<MediumTextView>(R.id.text_type).text = title
                    // The id is the entry's position in index_cate, and getInfo sends it as
                    // "order".
                    order=id
                    page=1
                    getInfo()
                }
            })
            typeDialog.show()
            typeDialog.setTipsTitle("")
            typeDialog.setDataList(typeList)
        }
        findViewById<MediumEditView>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // An empty search only shows a toast and keeps the keyword. Clearing the keyword
                    // and reloading goes through the clear icon instead.
                    if (findViewById<MediumEditView>(R.id.edit_search).text.toString().length > 0){
                        // A new keyword rebuilds the map fragment in map mode. In list mode it
                        // reloads from page 1 instead.
                        keywords = findViewById<MediumEditView>(R.id.edit_search).text.toString()
                        findViewById<LinearLayout>(R.id.linearAddView).removeAllViews()
                        if (is_map){
                            val fragment = StationMapFragment()
                            val bundle= Bundle()
                            bundle.putString("keywords",keywords)
                            fragment.arguments = bundle
                            supportFragmentManager.beginTransaction().replace(R.id.linearAddView, fragment).commitAllowingStateLoss()
                        }else{
                            page=1
                            getInfo()
                        }
                    }else{
                        showToastShort("请输入充电站关键字")
                    }
                    // Returning true consumes the search action, so the keyboard does not handle
                    // it further.
                    true
                }
                else -> actionId == EditorInfo.IME_ACTION_DONE
            }
        }
    }
    /**
     * 初始化轮播的广告图
     */
    private fun initSalesBanner() {
        mBannerList = ArrayList()
        findViewById<XBanner>(R.id.xBanner).setPageTransformer(Transformer.Default)
        findViewById<XBanner>(R.id.xBanner).setPageChangeDuration(1000)
        findViewById<XBanner>(R.id.xBanner).setAutoPalyTime(3000)
        findViewById<XBanner>(R.id.xBanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xBanner).setAllowUserScrollable(true)
        findViewById<XBanner>(R.id.xBanner).setAutoPlayAble(true)
        // Binds each banner page by casting its model to BannerResp and loading its icon into
        // iv_banner of the item layout passed in setBannerList.
        findViewById<XBanner>(R.id.xBanner).loadImage(XBanner.XBannerAdapter { _, model, view, _ ->
            val resp = model as BannerResp
            val view1 = view.findViewById<ImageView>(R.id.iv_banner)
            ImageUtil.getInstance().loadImage(this, view1, resp.icon)
        })
        findViewById<XBanner>(R.id.xBanner).setOnItemClickListener { _, model, _, position ->
            val url=mBannerList!![position].url
            // An empty url does nothing. A url that does not start with "http" (so "https" also
            // passes) shows a toast. Any other url is opened with an ACTION_VIEW intent.
            if (url.isNotEmpty()){
                if (!url.startsWith("http")){
                    showToastShort("链接有误")
                    return@setOnItemClickListener
                }
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url = Uri.parse(url)
                intent.data = content_url
                startActivity(intent)
            }
        }
    }

    /**
     * An empty list hides the banner and leaves mBannerList unchanged. A non-empty list replaces
     * mBannerList's contents and is passed as-is to the XBanner, so click positions map onto the
     * same items.
     */
    fun setBannerList(list: List<BannerResp>){
        if (list.isEmpty()){
            findViewById<XBanner>(R.id.xBanner).visibility = View.GONE
            return
        }
        findViewById<XBanner>(R.id.xBanner).visibility = View.VISIBLE
        mBannerList!!.clear()
        mBannerList!!.addAll(list)
        findViewById<XBanner>(R.id.xBanner).setBannerData(R.layout.include_banner_radius8_item, list)
    }
    /**
     * 加载轮播广告图
     */
    private fun loadSalesBannerAction() {
        val jsonObject = JSONObject()
        jsonObject.put("type",10)
        // The request is tagged 10010, the code that handler matches to route the reply to the
        // banner branch.
        HttpUtil.getInstance().postJson(Config.GET_BANNER_URL, jsonObject.toString(), 10010, "", handler)
        loadingDialog!!.show()
    }
    /**
     * 获取首页充电站列表数据
     */
    @SuppressLint("SuspiciousIndentation")
    fun getInfo(){
        // Builds the query from the session token and uid, the shared Apps.lat and Apps.lon, and
        // the activity's filter fields. For example, with chips "3" and "7" selected on a first
        // load, it sends page 1, labels "3,7" and num 20.
        val jsonObject = JSONObject()
        jsonObject.put("token",Share.getToken(this))
        jsonObject.put("uid",Share.getUid(this))
        jsonObject.put("latitude", Apps.lat)
        jsonObject.put("longitude",Apps.lon)
        jsonObject.put("page",page)
        jsonObject.put("labels",labels) //标签
        jsonObject.put("order",order) //排序
        jsonObject.put("num",20)
        jsonObject.put("title", keywords)
        // The reply comes back through handler under INDEX_INDEX_CODE.
        HttpUtil.getInstance().postJson(Config.INDEX_INDEX_URL, jsonObject.toString(), Config.INDEX_INDEX_CODE,"", handler)
        loadingDialog!!.show()
    }
    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this)
        adapter = StationAdapter(this, stationList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        // The click reads the id from stationList at the clicked position, so it relies on that
        // list matching the rows the adapter shows.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@StationListActivity, StationDetailActivity::class.java)
                intent.putExtra("id", stationList[position].id)
                startActivity(intent)
            }
            override fun onLongClick(position: Int) {}
        })
    }
    override fun handler(msg: Message) {
        // Every reply is expected as a String in msg.obj, and msg.what selects the branch.
        val json = msg.obj as String
        val what=msg.what
        if (what==Config.INDEX_INDEX_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(json)
            val code = jsonObject.optInt("code")
            // Both refresh and load-more are finished whatever the code, so the spinner stops on
            // failures too.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            if (code == 200) {
                val data = jsonObject.optJSONObject("data")
                val list: ArrayList<StationInfo> =
                    gson!!.fromJson(data!!.optString("list"), object : TypeToken<ArrayList<StationInfo>>() {}.type)
                // An empty page marks no more data. On page 1 it also leaves the list empty after
                // updateDataClear.
                if (list.size==0){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the rows and also rebuilds the label chips and sort types. Later
                // pages only append rows.
                if (page == 1) {
                    adapter!!.updateDataClear(list)
                    //标签列表
                    val label_list: ArrayList<MessageInfo> =
                        gson!!.fromJson(data.optString("labels"), object : TypeToken<ArrayList<MessageInfo>>() {}.type)
                    // Re-marks chips whose index is in the current selection, so selections
                    // survive a reload. For example, labels "2,5" splits into "2" and "5", and
                    // chips with either index get status 1. A single value is compared whole.
                    if (labels!=""){
                        if (labels.contains(",")){
                            val strings = labels.split(",")
                            for (i in label_list.indices) {
                                for (string in strings) {
                                    if (label_list[i].index == string) {
                                        label_list[i].status=1
                                    }
                                }
                            }
                        }else{
                            for (i in label_list.indices) {
                                if (label_list[i].index == labels) {
                                    label_list[i].status=1
                                }
                            }
                        }
                    }
                    adapterLabel!!.updateDataClear(label_list)
                    //排序类型
                    val typeArray: ArrayList<String> =
                        gson!!.fromJson(data.optString("index_cate"), object : TypeToken<ArrayList<String>>() {}.type)
                    // typeList is rebuilt on every page-1 reply. For example, index_cate ["a","b"]
                    // gives entries with ids 0 and 1.
                    typeList.clear()
                    for (i in typeArray.indices) {
                        val messageInfo=MessageInfo()
                        messageInfo.id=i
                        messageInfo.title=typeArray[i]
                        typeList.add(messageInfo)
                    }
                } else {
                    adapter!!.updateData(list)
                }
            } else if (page > 1) {
                // A failed load-more leaves page where it was, so the next one asks again.
                page--
            }
        }else if (what==10010){
            val res = JSONObject(json)
            val code=res.optInt("code")
            // A banner reply with any code other than 200 is ignored, and the banner keeps what it
            // showed before.
            if (code==200){
                val data = res.optString("data")
                val list: ArrayList<BannerResp> =
                    gson!!.fromJson(data, object : TypeToken<ArrayList<BannerResp>>() {}.type)
                setBannerList(list)
            }
        }
    }
     @SuppressLint("SuspiciousIndentation")
     private fun initLabelAdapter() {
         // The chip list starts empty and is filled by the first page-1 reply through
         // updateDataClear.
         labelList.clear()
         findViewById<RecyclerView>(R.id.recyclerLabel).layoutManager= LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
         adapterLabel = StationLabelsAdapter(this, labelList) { v ->
             when (v!!.id) {
                 R.id.text_type_name -> {
                     // The clicked view's tag holds the chip's position in labelList as
                     // text. It must parse as an Int within the list's range.
                     val index=v.getTag().toString().toInt()
                     // Each tap flips the chip between selected (1) and unselected (any other
                     // value becomes 1, 1 becomes 0).
                     val status = labelList[index].status
                     if (status==1){
                         labelList[index].status=0
                     }else{
                         labelList[index].status=1
                     }
                     // labels is rebuilt from scratch in list order. For example, selected chips
                     // with index "3" and then "7" give "3,7".
                     labels=""
                     for (i in labelList.indices) {
                         if (labelList[i].status == 1) {
                             if (labels == "") {
                                 labels= labelList[i].index
                             } else {
                                 labels+=","+labelList[i].index
                             }
                         }
                     }
                     // A chip change reloads from page 1 with the new labels, and
                     // notifyDataSetChanged redraws every chip's selected state.
                     page=1
                     getInfo()
                     adapterLabel!!.notifyDataSetChanged()
                 }
             }
         }
         findViewById<RecyclerView>(R.id.recyclerLabel).adapter=adapterLabel
     }
}
