/*
 * Shows charging stations as markers on an AMap map, with a horizontal strip of label filters, a
 * sort-type picker and a detail panel for the tapped station. On start it checks location
 * permission, gets one location fix, stores it in Apps.lat and Apps.lon, and then posts a page-1
 * station query built from those coordinates, the selected labels, the type id and any search
 * keywords. The reply handler redraws every marker from markerList, restores label selections and
 * fills the type list once. Marker taps toggle a status flag in markerList and redraw, so those
 * status values decide which station is selected and shown. The MapView lifecycle is forwarded
 * from the fragment's own callbacks.
 */
package com.valtavia.wxl.chargingpro.fragment.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.main.StationDetailActivity
import com.valtavia.wxl.chargingpro.adapter.main.StationLabelsAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProV4Fragment
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.info.StationInfo
import com.valtavia.wxl.chargingpro.utils.MapUtil
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.DaohangDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TypeDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.HeavyTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ToastUtils
import org.json.JSONObject

/**
 * The fragment is its own location listener, so each fix from the client made in startLocation
 * arrives in onLocationChanged.
 */
class StationMapFragment:ProV4Fragment(), AMapLocationListener {
    var adapter: StationLabelsAdapter? = null

    private var mTypeDialog: TypeDialog?=null
    /**
     * Sort type chosen in the type dialog and sent as the "order" field; it stays 0 until the user
     * picks an item.
     */
    internal var mTypeId = 0
    var aMap: AMap? = null
    var mlocationClient: AMapLocationClient? = null
    var myLocationStyle: MyLocationStyle? = null
    var number = 0
    /**
     * Both location permissions are checked and requested together in onActivityCreated.
     */
    private val permissionsGroups = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Page number sent with each query; every reload in this class first resets it to 1, and the
     * reply handler rebuilds labels and types only for page 1.
     */
    var mPage:Int = 1
    var mTypeList = ArrayList<MessageInfo>()
    /**
     * Search text, sent as "title" only when non-empty and kept across recreation through
     * onSaveInstanceState.
     */
    var keywords:String = ""
    /**
     * Comma-joined index values of the selected labels in list order, e.g. "3,7"; empty means no
     * label filter is sent.
     */
    var labels:String = ""
    /**
     * Backing list handed to the label adapter; the click handler reads items from it by the
     * position stored in each view's tag.
     */
    var mLabelList = ArrayList<MessageInfo>()
    /**
     * Stations from the last reply; status 1 marks the one selected station and 0 the rest, marker
     * clicks change it and drawMarkers reads it.
     */
    var markerList = ArrayList<StationInfo>()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {
        val view = inflater.inflate(R.layout.include_station_map, container, false)
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var mapView:MapView = this.requireView().findViewById(R.id.mMapView)
        // The MapView must get onCreate with the saved state before its map is used; onResume,
        // onPause and onDestroyView forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState)
        val bundle = arguments!!
        // A recreated fragment takes keywords from its saved state, and a new view of the same
        // fragment keeps the one it has.
        keywords = (savedInstanceState ?: bundle).getString("keywords", keywords)
        bundle.clear()
        initAdapter()
        // The AMap instance is taken from each new view and kept in aMap until that view is
        // destroyed.
        if (aMap == null) {
            aMap = mapView.map
        }

        // With permission already held, location starts now; otherwise the outcome comes back
        // through onGranted, onDenied or onRequestPermissionsResult.
        if (isHasPermissions(permissionsGroups)) {
            startLocation()
        } else {
            hasRequestPermissions(permissionsGroups)
        }
        this.requireView().findViewById<MediumTextView>(R.id.text_type).setOnClickListener {
            // The dialog is built on the first tap and reused afterwards; choosing an item sets
            // the label text and mTypeId and reloads page 1.
            if(mTypeDialog==null){
                mTypeDialog = TypeDialog(requireActivity(),object : TypeDialog.OnClick{
                    override fun click(title: String, i: Int) {
                        this@StationMapFragment.requireView().findViewById<MediumTextView>(R.id.text_type)!!.text = title
                        mTypeId = i
                        mPage = 1
                        loadDataAction()
                    }

                })
                // On first creation the dialog is shown first, then given an empty title and the
                // shared mTypeList.
                mTypeDialog!!.show()
                mTypeDialog!!.setTipsTitle("")
                mTypeDialog!!.setDataList(mTypeList)
            }else{
                mTypeDialog!!.show()
            }
        }
        loadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with the read in onActivityCreated, this keeps the search text when the fragment
        // is recreated.
        outState.putString("keywords", keywords)
    }

    override fun onResume() {
        super.onResume()
        this.requireView().findViewById<MapView>(R.id.mMapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        this.requireView().findViewById<MapView>(R.id.mMapView).onPause()
    }

    override fun onDestroyView() {
        // The location client and the map belong to this view; the next view starts its own.
        mlocationClient?.onDestroy()
        this.requireView().findViewById<MapView>(R.id.mMapView).onDestroy()
        aMap = null
        super.onDestroyView()
    }

    /**
     * Reloads from page 1, so the reply also refreshes the label strip and, if still empty, the
     * type list.
     */
    fun onRefreshAction() {
        mPage = 1
        loadDataAction()
    }

    /**
     * Builds the station query from the coordinates in Apps (0.0 after a failed fix), the selected
     * labels, mTypeId as order and a page size of 20, and posts it; the reply reaches handler
     * under Config.INDEX_INDEX_CODE.
     */
    internal fun loadDataAction(){
        val jsonobject = JSONObject()
        jsonobject.put("token", Share.getToken(requireActivity()))
        jsonobject.put("uid", Share.getUid(requireActivity()))
        jsonobject.put("latitude", Apps.lat)
        jsonobject.put("longitude", Apps.lon)
        jsonobject.put("page", mPage)
        jsonobject.put("labels",labels)
        jsonobject.put("order",mTypeId)
        jsonobject.put("num", 20)
        // Without keywords the title field is left out entirely rather than sent empty.
        if(keywords.length>0){
            jsonobject.put("title",keywords)
        }
        HttpUtil.getInstance().postJson(Config.INDEX_INDEX_URL,jsonobject.toString(),Config.INDEX_INDEX_CODE,"",handler)
        // The loading dialog is dismissed in handler when the reply with the INDEX code arrives.
        loadingDialog!!.show()
    }
    private fun initAdapter() {
        mLabelList.clear()
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity1!!, LinearLayoutManager.HORIZONTAL, false)
        adapter = StationLabelsAdapter(activity1!!, mLabelList, View.OnClickListener {
            if (it.id == R.id.text_type_name) {
                // The tag holds the item's position in mLabelList as text.
                val id = it.tag.toString().toInt()
                // A tap flips that label's status between 0 and 1.
                if (mLabelList.get(id).status == 1) {
                    mLabelList.get(id).status = 0
                } else {
                    mLabelList.get(id).status = 1
                }
                // labels is rebuilt from scratch over the whole list; e.g. indexes "a", "b", "c"
                // with statuses 1, 0, 1 give "a,c".
                labels = ""
                for (i in 0..mLabelList.size-1){
                    if(mLabelList[i].status == 1){
                        if(labels==""){
                            labels = mLabelList[i].index
                        }else{
                            labels= labels+","+mLabelList[i].index
                        }
                    }
                }
                mPage = 1
                loadDataAction()
                // Redraws the strip so the toggled label shows its new state.
                adapter!!.notifyDataSetChanged()
            }
        })
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun handler(msg: Message) {
        // The cast happens before the code check, so every message sent to this handler must carry
        // a String.
        val retMsg = msg.obj as String
        if(msg.what==Config.INDEX_INDEX_CODE){
            loadingDialog!!.dismiss()
            // A reply can arrive after the fragment was taken off the screen, with no view to fill.
            if (view == null) return
            val jsonObject = JSONObject(retMsg)
            if (jsonObject.optInt("code") == 200) {
                // A new result set has no selection yet, so the detail panel is hidden.
                this.requireView().findViewById<LinearLayout>(R.id.linear_station_detail)!!.setVisibility(View.GONE)
                val dataObj = jsonObject.optJSONObject("data")
                markerList = gson!!.fromJson(dataObj.optString("list"), object : TypeToken<ArrayList<StationInfo?>?>() {}.type)
                // Statuses are reset so no station starts selected, whatever the reply contains.
                for (i in 0..markerList.size-1){
                    markerList[i].status = 0
                }
                // clear removes every overlay from the map, the old markers included, before
                // drawMarkers adds the new ones.
                aMap!!.clear()
                drawMarkers()
                if(mPage==1){
                    var labelsList: java.util.ArrayList<MessageInfo> = gson!!.fromJson(
                        dataObj.optString("labels"),
                        object : TypeToken<ArrayList<MessageInfo?>?>() {}.type
                    )
                    // Selections are carried from the labels string onto the fresh list; e.g.
                    // "3,7" sets status 1 on the items whose index is "3" or "7", while a single
                    // value such as "3" is matched whole.
                    if(labels!=""){
                        if(labels.contains(",")){
                            var indexes = labels.split(",")
                            for (i in 0..labelsList.size-1){
                                for (j in indexes){
                                    if(labelsList[i].index==j){
                                        labelsList[i].status = 1
                                    }
                                }
                            }
                        }else{
                            for (i in 0..labelsList.size-1){
                                if(labelsList[i].index==labels){
                                    labelsList[i].status = 1
                                }
                            }
                        }
                    }
                    // The strip is replaced with the server's label list, now marked with the
                    // carried-over selections.
                    adapter!!.updateDataClear(labelsList)

                    // The type list is filled only once, from the first page-1 reply; ids are the
                    // positions 0 to n-1, and the first title, with id 0 like mTypeId's initial
                    // value, becomes the picker's text.
                    if (mTypeList.size==0){
                        val index_cate: ArrayList<String> = gson!!.fromJson(
                            dataObj.optString("index_cate"),
                            object : TypeToken<ArrayList<String?>?>() {}.type
                        )
                        for (i in 0..index_cate.size-1){
                            val typeInfo = MessageInfo()
                            typeInfo.id = i
                            typeInfo.title = index_cate[i]
                            mTypeList.add(typeInfo)
                            if (i==0){
                                this@StationMapFragment.requireView().findViewById<MediumTextView>(R.id.text_type)!!.text = typeInfo.title
                            }
                        }
                    }
                }


            }
        }
    }
    fun startLocation() {
        // The map starts at zoom 14, the same zoom used later when centering on the fix and on
        // markers.
        aMap!!.moveCamera(CameraUpdateFactory.zoomTo(14f))
        //初始化定位蓝点样式类
        myLocationStyle = MyLocationStyle()
        myLocationStyle!!.interval(10000)
        aMap!!.setMyLocationStyle(myLocationStyle)
        //不显示定位蓝点
        aMap!!.setMyLocationEnabled(false)
        //设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        myLocationStyle!!.myLocationType(1)


        //初始化定位
        mlocationClient?.onDestroy()
        // The previous client is destroyed just before this, so repeated calls from
        // onActivityCreated, onGranted or onRequestPermissionsResult leave only one client
        // listening.
        mlocationClient = AMapLocationClient(activity1)
        //设置定位回调监听
        mlocationClient!!.setLocationListener(this)
        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()
//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
//给定位客户端对象设置定位参数
        mlocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient!!.startLocation()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 200 is matched here, and only the first entry of grantResults decides
        // whether location starts.
        if (requestCode == 200) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation()
            } else {
                showToastShort(activity1!!, "请开启定位")
            }
        }
    }

    override fun loadData() {
        if (isPrepared){
            isVisable
        }
    }

    /**
     * Every callback reloads page 1, on success and on failure alike. Location stops after either,
     * so that happens once per startLocation call.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) run {

            // Error code 0 is a successful fix; any other code takes the fallback branch.
            if (amapLocation.getErrorCode() == 0) {
                log("it.city===========>"+amapLocation.city)
                // Apps.city is set to the district, not the city that the line above logs.
                Apps.city = amapLocation.district
                Apps.lon = amapLocation.longitude
                Apps.lat = amapLocation.latitude
                // Centers on the fix at zoom 14 with tilt 0 and bearing 30 degrees.
                var update = CameraUpdateFactory
                    .newCameraPosition(
                        CameraPosition(
                            LatLng(
                                amapLocation.latitude,
                                amapLocation.longitude
                            ), 14f, 0f, 30f
                        )
                    )
                this.aMap!!.moveCamera(update)


                mlocationClient!!.stopLocation()
            } else {
                // On failure the coordinates fall back to 0.0, and that is what the next request
                // sends. Location stops here too, so a failing device does not reload every time.
                Apps.city = "定位失败"
                Apps.lon = 0.0
                Apps.lat = 0.0
                mlocationClient!!.stopLocation()
            }
            mPage = 1
            loadDataAction()
        }
    }

    /**
     * Adds one marker per station, then moves the camera onto the selected station if there is
     * one, otherwise hides the detail panel and moves onto the first station; an empty list hides
     * the panel and leaves the camera where it is.
     */
    fun drawMarkers() {
        var center:LatLng? = null
        for (i in 0..markerList.size-1){
            var markerOption = MarkerOptions()
            // The station is stored as JSON in the marker title so the click listener can find it
            // again by id; pos_latitude and pos_longitude must be non-null.
            markerOption.position(LatLng(markerList[i].pos_latitude!!, markerList[i].pos_longitude!!))
                .title(gson!!.toJson(markerList[i]))
                .icon(BitmapDescriptorFactory.fromView(markerView(markerList[i],i))).draggable(true)
            // The same listener is set again on each pass, so the last one set is in effect; with
            // no stations, the listener from an earlier draw stays.
            aMap!!.setOnMarkerClickListener(AMap.OnMarkerClickListener { marker ->
                var markerInfo = gson!!.fromJson(marker.title,StationInfo::class.java)
                // Only one station can be selected: the tapped one flips, 0 to 1 with its panel
                // shown or 1 to 0 to deselect, and every other one is set to 0.
                for (i in 0..markerList.size - 1) {
                    if (markerList.get(i).id ==markerInfo.id) {
                        Log.d("tody", "drawMarkers: " + marker.title)
                        if (markerList[i].status == 1) {
                            markerList[i].status = 0
                        }else {
                            markerList[i].status = 1
                            showStation(markerInfo)
                        }
                    } else {
                        markerList[i].status = 0
                    }
                }
                // Markers are rebuilt rather than updated so each icon reflects its new status;
                // returning true marks the click as handled.
                aMap!!.clear()
                drawMarkers()
                true
            })
            aMap!!.addMarker(markerOption)
        }

        for (i in 0..markerList.size-1){
            val markerInfo = markerList[i]
            if(markerInfo.status==1){
                center = LatLng(markerInfo.pos_latitude!!,markerInfo.pos_longitude!!)
                break
            }
        }
        if(center==null){
            this.requireView().findViewById<LinearLayout>(R.id.linear_station_detail)!!.setVisibility(View.GONE)
            if (markerList.size>0) {
                val markerInfo = markerList[0]
                    center = LatLng(markerInfo.pos_latitude!!,markerInfo.pos_longitude!!)
            }
        }
        if (center!=null) {
            // Zoom 14 with tilt 0 and bearing 5 degrees.
            var update = CameraUpdateFactory
                .newCameraPosition(
                    CameraPosition(
                        center, 14f, 0f, 5f
                    )
                )
            this.aMap!!.moveCamera(update)
        }
    }

    /**
     * Fills the detail panel from one station; its tap and navigation listeners are replaced on
     * each call, so they always act on the most recently shown station.
     */
    fun showStation(markerInfo: StationInfo){
        this.requireView().findViewById<LinearLayout>(R.id.linear_station_detail)!!.setVisibility(View.VISIBLE)
        this.requireView().findViewById<MediumTextView>(R.id.text_title).text = markerInfo.title
        if(markerInfo.capacity!=null){
            this.requireView().findViewById<MediumTextView>(R.id.text_gonglv).text = ("最快"+markerInfo.capacity+"kw")
            this.requireView().findViewById<MediumTextView>(R.id.text_gonglv).setVisibility(View.VISIBLE)
        }else{
            this.requireView().findViewById<MediumTextView>(R.id.text_gonglv).setVisibility(View.GONE)
        }
        if (markerInfo.open_explain!=null&&markerInfo.open_explain.length>0){
            this.requireView().findViewById<MediumTextView>(R.id.text_explain).setVisibility(View.VISIBLE)
            this.requireView().findViewById<MediumTextView>(R.id.text_explain).text = (markerInfo.open_explain)
        }else{
            this.requireView().findViewById<MediumTextView>(R.id.text_explain).setVisibility(View.GONE)
        }
        this.requireView().findViewById<MediumTextView>(R.id.text_comment).text = ("${markerInfo.comment_num}条评论")
        // The shown price is price plus server_price, both required non-null; e.g. 1.2 and 0.6
        // give 1.8 before df formats it.
        this.requireView().findViewById<HeavyTextView>(R.id.text_price).text = (df.format(markerInfo.price!!.toDouble()+markerInfo.server_price!!.toDouble()))
        // Only charge types 1 to 4 set the parking text. Any other value clears the text from the
        // previously shown station.
        when(markerInfo.charge_type){
            1->this.requireView().findViewById<MediumTextView>(R.id.text_park_price).text = ("停车收费："+markerInfo.parking_explain)
            2->this.requireView().findViewById<MediumTextView>(R.id.text_park_price).text = ("停车免费："+markerInfo.parking_explain)
            3->this.requireView().findViewById<MediumTextView>(R.id.text_park_price).text = ("限时免费："+markerInfo.parking_explain)
            4->this.requireView().findViewById<MediumTextView>(R.id.text_park_price).text = ("充电免费："+markerInfo.parking_explain)
            else->this.requireView().findViewById<MediumTextView>(R.id.text_park_price).text = ""
        }
        this.requireView().findViewById<MediumTextView>(R.id.text_fast).text = (markerInfo.fast_charging_num.toString())
        this.requireView().findViewById<MediumTextView>(R.id.text_fast_total).text = ("/"+markerInfo.fast_charging_all_num)
        this.requireView().findViewById<MediumTextView>(R.id.text_slow).text = (markerInfo.slow_charge_num.toString())
        this.requireView().findViewById<MediumTextView>(R.id.text_slow_total).text = ("/"+markerInfo.slow_charge_all_num)
        this.requireView().findViewById<MediumTextView>(R.id.text_distance).text = (markerInfo.distance)
        this.requireView().findViewById<LinearLayout>(R.id.linear_station_detail).setOnClickListener(View.OnClickListener {
            val intent = Intent(this.activity1, StationDetailActivity::class.java)
            intent.putExtra("id", markerInfo.id)
            startActivity(intent)
        })
        this.requireView().findViewById<LinearLayout>(R.id.linear_daohang).setOnClickListener(View.OnClickListener {
            DaohangDialog(requireActivity(), object : DaohangDialog.OnClick{
                override fun click(view: View?) {
                    // Each app button first checks that the app is installed and shows a toast if
                    // not; the start point is passed as 0.0, 0.0 with an empty name, and the
                    // station's coordinates and address as the destination.
                    when(view!!.id){
                        R.id.text_baidu->{
                            if (!MapUtil.isBaiduMapInstalled()) {
                                ToastUtils.showInfoToast(context, "未安装百度地图！")
                                return
                            }
                            MapUtil.openBaiDuNavi(context,0.0,0.0,"",markerInfo.pos_latitude!!,markerInfo.pos_longitude!!,markerInfo.address)
                        }
                        R.id.text_gaode->{
                            if (!MapUtil.isGdMapInstalled()) {
                                ToastUtils.showInfoToast(context, "未安装高德地图！")
                                return
                            }
                            MapUtil.openGaoDeNavi(context,0.0,0.0,"",markerInfo.pos_latitude!!,markerInfo.pos_longitude!!,markerInfo.address)
                        }
                        R.id.text_tengxun->{
                            if (!MapUtil.isTencentMapInstalled()) {
                                ToastUtils.showInfoToast(context, "未安装腾讯地图！")
                                return
                            }
                            MapUtil.openTencentMap(context,0.0,0.0,"",markerInfo.pos_latitude!!,markerInfo.pos_longitude!!,markerInfo.address)
                        }
                    }
                }
            }).show()
        })
        // User type 1 sees the activity name alone, or failing that the integral and coupon names;
        // any other type sees only source_name on a blue circle with white text. All three labels
        // are hidden first so a previous station's labels do not remain.
        val userType = Share.getUserType(activity1!!)
        if(userType==1){
            this.requireView().findViewById<MediumTextView>(R.id.text_labels).setVisibility(View.GONE)
            this.requireView().findViewById<MediumTextView>(R.id.text_labels1).setVisibility(View.GONE)
            this.requireView().findViewById<MediumTextView>(R.id.text_labels2).setVisibility(View.GONE)
            if(markerInfo.activity_name!=""){
                this.requireView().findViewById<MediumTextView>(R.id.text_labels).setVisibility(View.VISIBLE)
                this.requireView().findViewById<MediumTextView>(R.id.text_labels).text = (markerInfo.activity_name)
            }else{
                if(markerInfo.integral_name!=""){
                    this.requireView().findViewById<MediumTextView>(R.id.text_labels1).setVisibility(View.VISIBLE)
                    this.requireView().findViewById<MediumTextView>(R.id.text_labels1).text = (markerInfo.integral_name)
                }
                if(markerInfo.coupon_name!=""){
                    this.requireView().findViewById<MediumTextView>(R.id.text_labels2).setVisibility(View.VISIBLE)
                    this.requireView().findViewById<MediumTextView>(R.id.text_labels2).text = (markerInfo.coupon_name)
                }
            }

        }else{
            this.requireView().findViewById<MediumTextView>(R.id.text_labels).setVisibility(View.GONE)
            this.requireView().findViewById<MediumTextView>(R.id.text_labels1).setVisibility(View.GONE)
            this.requireView().findViewById<MediumTextView>(R.id.text_labels2).setVisibility(View.GONE)
            if(markerInfo.source_name!=""){
                this.requireView().findViewById<MediumTextView>(R.id.text_labels).setVisibility(View.VISIBLE)
                this.requireView().findViewById<MediumTextView>(R.id.text_labels).setBackgroundResource(R.drawable.btn_0084ff_circle)
                this.requireView().findViewById<MediumTextView>(R.id.text_labels).setTextColor(Color.parseColor("#FFFFFF"))
                this.requireView().findViewById<MediumTextView>(R.id.text_labels).text = (markerInfo.source_name)
            }
        }
    }

    /**
     * Builds the icon view for one marker: blue when selected, otherwise green if the station has
     * any fast chargers and orange if not; the count shows fast plus slow, e.g. 2 and 3 show 5.
     */
    fun markerView(markerInfo: StationInfo, position: Int):View{
        var view:View =
            LayoutInflater.from(this.activity1).inflate(R.layout.marker_view, null)
        var textView:TextView =
            view.findViewById(R.id.text_count)
        var imageView:ImageView =
            view.findViewById(R.id.marker_image)
        log("markerInfo.status--------->"+markerInfo.status)
        var fastNum = markerInfo.fast_charging_num
        var slowNum = markerInfo.slow_charge_num
        if(markerInfo.status==1){
            imageView.setImageResource(R.drawable.marker_blue)
        }else{
            if(fastNum>0){
                imageView.setImageResource(R.drawable.marker_green)
            }else{
                imageView.setImageResource(R.drawable.marker_orange)
            }
        }
        textView.setText((fastNum+slowNum).toString())
        return view
    }

    /**
     * A granted permission starts location, and the resulting fix then triggers the first load.
     */
    override fun onGranted(
        permissionsGranted: MutableList<String>,
        all: Boolean
    ) {
        startLocation()
    }

    override fun onDenied(
        permissionsDeniedForever: MutableList<String>,
        doNotAskAgain: Boolean
    ) {
        // Without permission no fix will come, so the list loads with whatever coordinates Apps
        // holds and the user is pointed to the settings page.
        mPage = 1
        loadDataAction()
        showLocServiceDialog()
    }

    private fun showLocServiceDialog() {
        var tipsDialog = TipsDialog(requireActivity(),object : TipsDialog.OnClick{
            override fun click(view: View?) {
                // Only the textChange button opens the app's permission settings; any other button
                // does nothing here.
                if(view!!.id==R.id.textChange){
                    //跳到设置权限界面
                    PermissionPageManagement.goToSetting(activity1)
                }
            }

        })
        tipsDialog.show()
        tipsDialog.setTitle("温馨提示")
        tipsDialog.setTips("请在设置-应用-充电桩-权限管理中开启位置权限，否则可能会影响功能体验")
        tipsDialog.setSure("去设置")
        tipsDialog.setCancel("取消")
    }
}
