/*
 * Lets the user pick a city from a server-fetched indexed list, a hot-city header, a name search
 * or the current AMap location, and hands the choice back through the shared Apps fields. initView
 * builds the adapter and, once location permission is held, starts a high-accuracy location
 * request. initData posts the area request, whose reply arrives in handler under what 1001. Every
 * selection path writes Apps.city, Apps.lon and Apps.lat, sets result 3333 and finishes. The
 * mCurtCity, mCurtLat and mCurtLon fields are filled only by onLocationChanged and read only by
 * the current-city row.
 */
package com.valtavia.wxl.chargingpro.act.main

import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.MyLocationStyle
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.main.CityAdapter
import com.valtavia.wxl.chargingpro.adapter.main.CityHotBrandAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.CityInfo
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import me.yokeyword.indexablerv.IndexableLayout
import org.json.JSONException
import org.json.JSONObject

class CityActivity:ProActivity(),OnPermissionCallback,AMapLocationListener {
    /**
     * Holds the flattened list of all cities. The adapter is reset to it whenever the search box
     * is empty.
     */
    private var mCityList:ArrayList<CityInfo.ListDTO.CityDTO>? =null
    /**
     * Reused buffer for search hits. It is cleared and refilled on each search, so the adapter
     * keeps being handed this same list instance.
     */
    var mCitySearchList:ArrayList<CityInfo.ListDTO.CityDTO>? = null
    private var mCityAdapter:CityAdapter?=null
    /**
     * Both coarse and fine location must be granted, because XXPermissions.isGranted checks the
     * whole array.
     */
    private val permissionsGroups = arrayOf("android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION")
    override fun setContentView(): Int =R.layout.ui_city

    override fun initView() {
        setTranslucentForImageView(true,findViewById<LinearLayout>(R.id.relative_top))
        // Builds the adapter first, because the location path and the network reply both
        // dereference mCityAdapter with !!.
        initAdapter()
        if(!XXPermissions.isGranted(this,permissionsGroups)){ //如果没允许，重新申请
            XXPermissions.with(this)
                .permission(permissionsGroups)
                .request(this)
        }else{
            startLocation()
        }
    }

    override fun initData() {
        loadCityListAction()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        //当前定位城市
        findViewById<LinearLayout>(R.id.curt_layout).setOnClickListener {
            // The failure text, or no fix yet while locating, blocks this row from returning an
            // empty city with 0.0 coordinates.
            if(findViewById<MediumTextView>(R.id.item_header_city_dw).text.toString().contains("定位失败")||mCurtCity==""){
                return@setOnClickListener
            }
            Apps.city=mCurtCity
            Apps.lon=mCurtLon
            Apps.lat=mCurtLat
            setResult(3333)
            finish()
        }
        //点击定位按钮
        findViewById<MediumTextView>(R.id.text_ding).setOnClickListener {
            if(!XXPermissions.isGranted(this,permissionsGroups)){ //如果没允许，重新申请
                XXPermissions.with(this)
                    .permission(permissionsGroups)
                    .request(this)
            }else{
                startLocation()
            }
        }
        //搜索城市
        findViewById<MediumEditView>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH->{//搜索
                    // An empty query restores the full list instead of filtering.
                    if(TextUtils.isEmpty(findViewById<MediumEditView>(R.id.edit_search).text.toString())){
                        findViewById<MediumEditView>(R.id.edit_search).text!!.clear()
                        mCityAdapter!!.setDatas(mCityList!!)
                        return@setOnEditorActionListener true
                    }
                    val listsearch_str:String = findViewById<MediumEditView>(R.id.edit_search).text.toString()
                    // Trims spaces and control characters. A query of only spaces passes the
                    // isEmpty check above but is empty here, so the list shown stays as it was.
                    val search_str:String = listsearch_str.trim{ it <= ' '}

                    if (!TextUtils.isEmpty(search_str)) {
                        if(mCitySearchList!=null&&mCitySearchList!!.size>0){
                            mCitySearchList!!.clear()
                        }
                        // Case-sensitive substring match on the name. For example, a one-character
                        // query keeps every city whose name contains that character anywhere.
                        for (city in mCityList!!) {
                            if (city.name.contains(search_str)) {
                                mCitySearchList!!.add(city)
                            }
                        }
                        mCityAdapter!!.setDatas(mCitySearchList!!)
                    }
                    return@setOnEditorActionListener true
                }
                // Done is consumed without filtering. Any other action returns false and gets
                // default handling.
                EditorInfo.IME_ACTION_DONE-> return@setOnEditorActionListener true
                else-> return@setOnEditorActionListener false
            }
        }
    }

    fun initAdapter(){
        mCityList =ArrayList<CityInfo.ListDTO.CityDTO>()//所有城市的集合
        mCitySearchList =ArrayList<CityInfo.ListDTO.CityDTO>()//搜索结果的集合
        findViewById<IndexableLayout>(R.id.indexableLayout).setLayoutManager(LinearLayoutManager(this))
        mCityAdapter= CityAdapter(this)
        findViewById<IndexableLayout>(R.id.indexableLayout).setAdapter(mCityAdapter)
        findViewById<IndexableLayout>(R.id.indexableLayout).setOverlayStyle_Center()
        mCityAdapter!!.setOnItemContentClickListener { v, originalPosition, currentPosition, entity ->
            if(originalPosition>=0){
                Apps.city=entity.name
                Apps.lon=entity.lng.toDouble()
                Apps.lat=entity.lat.toDouble()
                setResult(3333)
                finish()
            }
        }
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        startLocation()
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // Writing the failure text also disables the current-city row, because its click handler
        // checks for this text.
        findViewById<MediumTextView>(R.id.item_header_city_dw).setText("定位失败，请重新定位")
        val dialog= TipsDialog(this, object : TipsDialog.OnClick{
            override fun click(v: View?) {
                // Only the button with id textChange opens the settings page.
                if(v!!.id==R.id.textChange){
                    PermissionPageManagement.goToSetting(this@CityActivity)
                }
            }
        })
        dialog.show()
        // The texts are set after show().
        dialog.setTitle("温馨提示")
        dialog.setTips("请在设置-应用-充电桩-权限管理中开启位置权限，否则可能会影响功能体验")
        dialog.setSure("去设置")
        dialog.setCancel("取消")
    }

    private fun loadCityListAction(){
        // 1001 is the what value the reply carries back into handler. The request body is empty.
        HttpUtil.getInstance().postJson(Config.IP+"/common/get_area","",1001,"",handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val json=msg.obj.toString()
        // Runs before the what check, so any reply closes the loading dialog.
        loadingDialog!!.dismiss()
        when(msg.what){
            1001->{
            try {
                val jsonObj= JSONObject(json)
                // Any code other than 200 leaves the list and header untouched.
                if(jsonObj.getInt("code")==200){
                    val data=jsonObj.getString("data")
                    val info = gson!!.fromJson(data, CityInfo::class.java)
                    val list = info.list
                    // Flattens the groups into one list. For example, two groups of 3 and 5 cities
                    // add 8 entries to mCityList, appended to whatever it already holds.
                    var k=0
                    while(list.size>k){
                        mCityList!!.addAll(list[k].list)
                        k++
                    }
                    mCityAdapter!!.setDatas(mCityList)
                    // Wraps the hot list as a single inner list, so the header adapter receives
                    // one group.
                    var list2= arrayListOf<ArrayList<CityInfo.ListDTO.CityDTO>>()
                    list2.add(ArrayList(info.hotList))
                    val hotCityAdapter = CityHotBrandAdapter(this, "热门", "热门城市", list2)
                    hotCityAdapter.setHotCityItemClickListener(object : CityHotBrandAdapter.IHotCityItemClickListener {
                        override fun onHotCityClick(cityEntity:CityInfo.ListDTO.CityDTO) {
                            Apps.city=cityEntity.name
                            Apps.lon=cityEntity.lng.toDouble()
                            Apps.lat=cityEntity.lat.toDouble()
                            setResult(3333)
                            finish()
                        }
                    })
                    // Adds a header on each successful 1001 reply. initData sends that request
                    // once through loadCityListAction.
                    findViewById<IndexableLayout>(R.id.indexableLayout).addHeaderAdapter(hotCityAdapter)
                    findViewById<IndexableLayout>(R.id.indexableLayout).setCompareMode(IndexableLayout.MODE_FAST)
                }
            }catch (e: JSONException){
                // A JSONException only logs the error. The list stays as it was, and the loading
                // dialog is already gone.
                e.printStackTrace()
            }
            }
        }
    }
    //当前定位城市
    var mCurtCity=""
    /**
     * These stay 0.0 until a successful location fix. The current-city row refuses to use them
     * while mCurtCity is still empty.
     */
    var mCurtLon=0.0
    var mCurtLat=0.0
    //------------------------高德定位--------------------------------
    var mLocationClient: AMapLocationClient?=null
    fun startLocation(){
        // This text stays until onLocationChanged replaces it. Meanwhile the current-city row is
        // blocked by the empty mCurtCity.
        findViewById<MediumTextView>(R.id.item_header_city_dw).setText("定位中...")
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(10000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationType(1)
        // Every call builds a new client with high-accuracy mode, and this activity is set as its
        // listener. The previous client is destroyed first.
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(this)
        val mLocationOption=AMapLocationClientOption()
        mLocationClient!!.setLocationListener(this)
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)//定位模式
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location?.run {
            // Only errorCode 0 counts as a usable fix. Anything else shows the failure text, which
            // blocks the current-city row.
            if(errorCode==0){
                log("it.city===========>"+city)
                findViewById<MediumTextView>(R.id.item_header_city_dw).setText("当前定位城市 "+city+district)
                // The label shows city plus district, but only the district is stored here, and it
                // is what the current-city row writes to Apps.city.
                mCurtCity=district
                mCurtLat=latitude                             //纬度
                mCurtLon=longitude                            //经度
                // Stopping after the first good fix means each startLocation call yields one
                // stored reading.
                mLocationClient!!.stopLocation()
            }else{
                findViewById<MediumTextView>(R.id.item_header_city_dw).setText("定位失败，请重新定位")
            }
        }
    }

    override fun onDestroy() {
        // Releases the client before super, which also covers a location request still running
        // when the user leaves.
        mLocationClient?.onDestroy()
        super.onDestroy()
    }
}
