/*
 * Runs the home screen of a charging-station app: it gets the user's position, lists nearby or
 * saved stations page by page, shows two banner carousels and a card for the user's current order,
 * and can swap the list for a child map fragment. Location comes from an AMap client once the
 * privacy agreement is accepted and location permission is granted; the result goes into the Apps
 * fields and feeds every station request. Each network call posts JSON through HttpUtil with a
 * request code, and the answer comes back to handler(msg), which branches on msg.what. The shared
 * fields mPage, mLabels, mTypeId and mShowViewType decide the body of each station request, and
 * mOrderObj holds the order that the card and the socket login use. The banners and adapters are
 * set up in onActivityCreated before its first requests go out, because the response code uses
 * them with !!.
 */
package com.valtavia.wxl.chargingpro.fragment

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.MapsInitializer
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.info.SearchActivity
import com.valtavia.wxl.chargingpro.act.main.CityActivity
import com.valtavia.wxl.chargingpro.act.main.StationDetailActivity
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity
import com.valtavia.wxl.chargingpro.adapter.main.StationAdapter
import com.valtavia.wxl.chargingpro.adapter.main.StationLabelsAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.base.ProV4Fragment
import com.valtavia.wxl.chargingpro.fragment.main.StationMapFragment
import com.valtavia.wxl.chargingpro.info.BannerResp
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.info.StationInfo
import com.valtavia.wxl.chargingpro.utils.dialog.AgreementDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.chargingpro.utils.dialog.TypeDialog
import com.valtavia.wxl.childpro.base.Share
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.weiutils.HHLog
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.fragment_main.*
import org.json.JSONObject

class MainFragment : ProV4Fragment(), OnPermissionCallback, AMapLocationListener {
    /**
     * Both location permissions are requested as one group, and isHasPermissions checks the same
     * array.
     */
    private val permissionsGroups = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )

    /**
     * Request code for CityActivity. onActivityResult acts on it only when the result code is
     * 3333.
     */
    private val CHOOSE_CITY_CODE = 1001
    /**
     * One-based page number sent as "page". Every filter, tab or location change sets it back to
     * 1, load-more adds one, and a failed load-more response takes it back down.
     */
    var mPage = 1
    /**
     * Sort options for TypeDialog, built once from the first page's "index_cate" list. Each
     * option's id is its position, and that id becomes mTypeId.
     */
    private var mTypeList = ArrayList<MessageInfo>()
    private var mFragmentManager: FragmentManager? = null
    /**
     * Sent as "order" in the station request. It changes only when an option is picked in
     * TypeDialog.
     */
    var mTypeId = 0
    /**
     * 1 selects the nearby tab. 2 selects the saved tab, and then the station request also carries
     * is_collection=1.
     */
    var mShowViewType = 1
    private var mTypeDialog: TypeDialog? = null
    /**
     * Copy of the data given to xbanner, so the click handler can find the item's URL by page
     * position. initBanner creates it, and setBannerList needs it non-null.
     */
    private var mBannerList: ArrayList<BannerResp>? = null
    private var mSalesList: ArrayList<BannerResp>? = null
    /**
     * Comma-joined "index" values of the selected labels, in list order, with "" meaning none is
     * selected. It is sent as "labels" and used to mark the labels again when page 1 is reloaded.
     */
    private var mLabels = ""
    /**
     * First order from the order-list response. The order card is made visible only in
     * setChargingInfo, right after this is assigned, so the card's click handler can dereference
     * it.
     */
    private var mOrderObj: JSONObject? = null
    var mStationLabelAdapter: StationLabelsAdapter? = null
    var mStationAdapter: StationAdapter? = null
    /**
     * List handed to StationAdapter when it is built. Item clicks read the station id from it by
     * position.
     */
    var mStationList = ArrayList<StationInfo>()
    var mStationLabelList = ArrayList<MessageInfo>()
    /**
     * Map mode flag, flipped on each tap of linear_map.
     */
    var is_map = false
    /**
     * Created on the first switch to map mode, then kept and shown again on later switches.
     */
    var mStationMapFragment: StationMapFragment? = null
    /**
     * At most one client is kept. startLocation destroys the previous one and onDestroy destroys
     * the last.
     */
    var mLocationClient: AMapLocationClient? = null

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate: View = inflater.inflate(R.layout.fragment_main, container, false)
        // loadData checks this flag, so it only acts once the layout has been inflated.
        isPrepared = true
        return inflate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hidden at first. startLoadDatas or the agreement dialog decides whether the location
        // prompt shows.
        locationLayout.visibility = View.GONE
        // No saved agreement marker means the agreement has not been accepted, so the agreement
        // dialog is shown instead of starting location. Its accept path saves the marker.
        if (Share.getFirst(activity1!!) == "") {
            showAgreementDialog()
        } else {
            startLoadDatas()
        }
        // Banners and both adapters must exist before the requests at the end of this method are
        // answered, because setBannerList and handler use them with !!.
        initBanner()
        initSalesBanner()
        refreshView(1)
        initStationRecyclerView()
        initStationLabelRecycler()
        linear_address.setOnClickListener {
            // The chosen city comes back through onActivityResult with CHOOSE_CITY_CODE.
            startActivityForResult(Intent(activity1!!, CityActivity::class.java), CHOOSE_CITY_CODE)
        }
        // Nearby tab: restyles the tabs, then reloads from page 1 without the collection flag.
        relative_nearby.setOnClickListener {
            refreshView(1)
            mPage = 1
            loadDataAction()
        }
        // The saved tab needs a login. Without a token it goes to login and keeps the current tab.
        relative_collection.setOnClickListener {
            if (Share.getToken(activity1!!) == "") {
                gotoLogin()
                return@setOnClickListener
            }
            refreshView(2)
            mPage = 1
            loadDataAction()
        }
        // Search also needs a login. It opens SearchActivity with type 2.
        linear_search.setOnClickListener {
            if (Share.getToken(activity1!!) == "") {
                gotoLogin()
                return@setOnClickListener
            }
            startActivity(
                Intent(activity1, SearchActivity::class.java)
                    .putExtra("type",2)
            )
        }
        btnOpenPermissions.setOnClickListener {
            // The result comes back to onGranted or onDenied on this fragment.
            XXPermissions.with(this).permission(permissionsGroups).request(this)
        }
        // Pull to refresh reloads both banners and page 1 of the stations. The order card is also
        // refreshed inside loadDataAction when the user is logged in.
        refreshLayout.setOnRefreshListener {
            loadBannerAction()
            loadSalesBannerAction()
            mPage = 1
            loadDataAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request, and handler lowers it again if the server
            // does not return code 200.
            mPage++
            loadDataAction()
        }
        image_close.setOnClickListener {
            // Hiding is saved through Share, and the INDEX response checks getShowTips before it
            // shows this row again.
            Share.saveShowTips(false)
            relative_integer.visibility = View.GONE
        }
        // Map mode hides the station list and the order card and places the map fragment in
        // linearAddView. List mode hides that container and asks for the order again, so the card
        // can come back.
        linear_map.setOnClickListener {
            is_map = !is_map
            if (is_map) {
                text_pattern.setText("列表模式")
                image_pattern.setImageResource(R.drawable.main_list)
                refreshLayout.visibility = View.GONE
                relative_power.visibility = View.GONE
                linearAddView.visibility = View.VISIBLE
                if (mFragmentManager == null) {
                    mFragmentManager = getChildFragmentManager()
                }
                if (mStationMapFragment == null) {
                    mStationMapFragment = StationMapFragment()
                    val bundle = Bundle()
                    bundle.putString("keywords", "")
                    mStationMapFragment!!.arguments = bundle
                }
                val transaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
                // The fragment is added on the first switch and only shown afterwards. The commit
                // is allowed after state is saved, so it does not throw if the host has already
                // saved its state.
                if (!mStationMapFragment!!.isAdded) {
                    transaction.add(R.id.linearAddView, mStationMapFragment!!)
                }else{
                    transaction.show(mStationMapFragment!!)
                }
                transaction.commitAllowingStateLoss()
            } else {
                text_pattern.setText("地图模式")
                image_pattern.setImageResource(R.drawable.main_map)
                refreshLayout.visibility = View.VISIBLE
                linearAddView.visibility = View.GONE
                // In list mode the order card is only reloaded for logged-in users. A guest leaves
                // it hidden.
                if (Share.getToken(activity1!!) == "") {
                } else {
                    loadOrderAction()
                }
            }
        }
        // The dialog is built on the first tap and filled from mTypeList after show(). Later taps
        // only show it again. Picking an option changes the label, mTypeId and page, then reloads.
        text_type.setOnClickListener {
            if (mTypeDialog == null) {
                mTypeDialog = TypeDialog(requireActivity(), object : TypeDialog.OnClick {
                    override fun click(title: String, type: Int) {
                        text_type.text = title
                        mTypeId = type
                        mPage = 1
                        loadDataAction()
                    }
                })
                mTypeDialog!!.show()
                mTypeDialog!!.setTipsTitle("")
                mTypeDialog!!.setDataList(mTypeList)
            } else {
                mTypeDialog!!.show()
            }
        }
        // Opens the current order with request code 8888. onActivityResult reloads the order for
        // that code whatever the result.
        relative_power.setOnClickListener {
            startActivityForResult(
                Intent(activity1!!, OrderDetailActivity::class.java)
                    .putExtra("id", mOrderObj!!.optString("id"))
                , 8888
            )
        }
        // Both cards start hidden. The INDEX response and the order response decide whether they
        // appear.
        relative_integer.setVisibility(View.GONE)
        relative_power.setVisibility(View.GONE)
        // First requests for this screen. The answers arrive in handler.
        loadBannerAction()
        loadSalesBannerAction()
        mPage = 1
        loadDataAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A city pick changes only the displayed city and reloads. The request still uses Apps.lat
        // and Apps.lon. If the map fragment exists, it is refreshed too.
        if (requestCode == CHOOSE_CITY_CODE && resultCode == 3333) {
            text_city.setText(Apps.city)
            mPage = 1
            loadDataAction()
            mStationMapFragment?.onRefreshAction()
        }
        if (requestCode == 8888) {
            loadOrderAction()
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        if (isPrepared) {
            isVisable
        }
    }

    /**
     * Each time the fragment becomes visible with a login token, it asks for the order again. It
     * registers the socket receiver only if it is not already registered.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity1!=null) {
            if (Share.getToken(activity1!!) != "") {
                loadOrderAction()
                registerHomePageReciver()
            }
        }
    }

    /**
     * Non-cancelable, so the user has to press a button. tv_toMain closes the host activity. Any
     * other button saves the marker and passes privacy consent to AMap before showing the location
     * prompt. Location itself waits for the user to press btnOpenPermissions.
     */
    private fun showAgreementDialog() {
        val dialog = AgreementDialog(requireActivity(), object : AgreementDialog.OnClick {
            override fun click(view: View?) {
                if (view?.getId() == R.id.tv_toMain) {
                    activity1!!.finish()
                } else {
                    Share.saveFirst(activity1!!, "111")//同意政策
                    // AMap needs both the privacy-shown and privacy-agreed flags set before its
                    // location client is used.
                    MapsInitializer.updatePrivacyShow(getContext(), true, true);
                    MapsInitializer.updatePrivacyAgree(getContext(), true);
                    locationLayout.visibility = View.VISIBLE
                }
            }
        })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Starts location at once if the permissions are already granted. Otherwise it shows the
     * prompt layout, whose button asks for them.
     */
    private fun startLoadDatas() {
        if (isHasPermissions()) {
            locationLayout.visibility = View.GONE
            startLocation()
        } else {
            locationLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Cancel lets the user pick a city by hand through CityActivity. The other button asks for the
     * location permissions again.
     */
    private fun showLocationDialog() {
        val dialog = TipsDialog(requireContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view?.getId() == R.id.textCancel) {
                    startActivityForResult(
                        Intent(activity1!!, CityActivity::class.java),
                        CHOOSE_CITY_CODE
                    )
                } else {
                    XXPermissions.with(this@MainFragment)
                        .permission(permissionsGroups)
                        .request(this@MainFragment)
                }
            }
        })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setTitle("还不知道您在哪里")
        dialog.setTips("开启定位权限后，蓝途快充将为您精准推荐附近的充电站点")
        dialog.setSure("开启定位")
        dialog.setCancel("手动选择城市")
    }

    private fun startLocation() {
        locationLayout.visibility = View.GONE
        // The loading dialog stays up until a request started by onLocationChanged is answered in
        // handler, which dismisses it.
        loadingDialog!!.show()
        // The application context is used so the client does not hold a reference to the activity.
        // A client from an earlier call is destroyed first.
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(activity1!!.applicationContext);
        val clientOption = AMapLocationClientOption()
        // Asks for a single fix and lets the client return the latest one. isNeedAddress must be
        // true, because onLocationChanged reads district from the result.
        clientOption.isOnceLocation = true
        clientOption.isOnceLocationLatest = true
        clientOption.interval = 10000
        clientOption.isNeedAddress = true
        clientOption.isMockEnable =true
        // Results arrive in onLocationChanged on this fragment.
        mLocationClient!!.setLocationListener(this)
        clientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationClient!!.setLocationOption(clientOption)
        mLocationClient!!.startLocation()
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // Runs on any grant, even a partial one, because the all flag is not checked.
        startLocation()
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        // With permission refused, page 1 is still requested with whatever coordinates Apps holds.
        // Then the settings hint is shown.
        text_city.setText("定位失败")
        mPage = 1
        loadDataAction()
        showLocServiceDialog()
    }

    private fun isHasPermissions(): Boolean {
        return XXPermissions.isGranted(context, permissionsGroups)
    }

    private fun showLocServiceDialog() {
        val dialog = TipsDialog(requireActivity(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view?.getId() == R.id.textChange) {
                    // Only the textChange button does anything here: it opens the system
                    // permission page for the same permissions.
                    XXPermissions.startPermissionActivity(this@MainFragment, permissionsGroups)
                }
            }
        })
        dialog.show()
        dialog.setTitle("温馨提示")
        dialog.setTips("请在设置-应用-充电桩-权限管理中开启位置权限，否则可能会影响功能体验")
        dialog.setSure("去设置")
        dialog.setCancel("取消")
    }

    /**
     * A null result is ignored. Error code 0 stores the district as the city plus the coordinates,
     * then stops the client.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location!=null) {
            if (location!!.errorCode == 0) {
                Apps.city = location!!.district
                Apps.lon = location.longitude
                Apps.lat = location.latitude
                mLocationClient!!.stopLocation()
            } else {
                // On failure both coordinates are set to 0.0. The INDEX response treats that pair
                // as "no location" and shows location_fail_layout instead of the list.
                Apps.city = "定位失败"
                Apps.lon = 0.0
                Apps.lat = 0.0
            }
            text_city.setText(Apps.city)
            // Both outcomes reload from page 1 with the new coordinates.
            mPage = 1
            loadDataAction()
        }
    }

    /**
     * First both tabs are reset to the plain style: grey, smaller size, medium font and no
     * underline. Then the selected tab gets the dark, larger, bold style with its underline. Type
     * 1 selects nearby, and any other value selects the saved tab.
     */
    private fun refreshView(type: Int) {
        mShowViewType = type
        text_nearby.setTextColor(Color.parseColor("#6C6C6C"))
        text_nearby.setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17)))
        view_nearby.visibility = View.GONE
        text_nearby.setTypeface(
            Typeface.createFromAsset(
                activity1!!.assets,
                "fonts/medium.TTF"
            )
        )
        text_collection.setTextColor(Color.parseColor("#6C6C6C"))
        text_collection.setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17)))
        view_collection.visibility = View.GONE
        text_collection.setTypeface(
            Typeface.createFromAsset(
                activity1!!.assets,
                "fonts/medium.TTF"
            )
        )
        if (type == 1) {
            text_nearby.setTextColor(Color.parseColor("#333333"))
            text_nearby.setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.getDimension(com.wt.weiutils.R.dimen.sp_px_19)))
            view_nearby.visibility = View.VISIBLE
            text_nearby.setTypeface(
                Typeface.createFromAsset(
                    activity1!!.assets,
                    "fonts/bold.TTF"
                )
            )
        } else {
            text_collection.setTextColor(Color.parseColor("#333333"))
            text_collection.setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.getDimension(com.wt.weiutils.R.dimen.sp_px_19)))
            view_collection.visibility = View.VISIBLE
            text_collection.setTypeface(
                Typeface.createFromAsset(
                    activity1!!.assets,
                    "fonts/bold.TTF"
                )
            )
        }
    }

    private fun initStationRecyclerView() {
        mStationList.clear()
        // Vertical list of stations. A tap opens StationDetailActivity with the id of the station
        // at that position in mStationList.
        recyclerView.setLayoutManager(LinearLayoutManager(activity1!!))
        mStationAdapter = StationAdapter(activity1!!, mStationList)
        recyclerView.setAdapter(mStationAdapter)
        mStationAdapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                startActivity(
                    Intent(activity1, StationDetailActivity::class.java)
                        .putExtra("id", mStationList.get(position).id)
                )
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    private fun initStationLabelRecycler() {
        mStationLabelList.clear()
        // Horizontal row of filter labels. All label views share the one click listener below.
        recyclerLabel.setLayoutManager(LinearLayoutManager(activity1!!, LinearLayoutManager.HORIZONTAL, false))
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.text_type_name -> {
                    // The view's tag is parsed as the label's position in mStationLabelList.
                    val index = it.getTag().toString().toInt()
                    // Toggles the label: status 1 becomes 0, and any other value becomes 1.
                    if (mStationLabelList[index].status == 1) {
                        mStationLabelList[index].status = 0
                    } else {
                        mStationLabelList[index].status = 1
                    }
                    // Rebuilds the filter from scratch in list order. For example, if the labels
                    // with index "3" and "7" are selected, mLabels becomes "3,7".
                    mLabels = ""
                    for (i in 0 until mStationLabelList.size) {
                        if (mStationLabelList[i].status == 1) {
                            if (mLabels == "") {
                                mLabels = mStationLabelList[i].index
                            } else {
                                mLabels = mLabels + "," + mStationLabelList[i].index
                            }
                        }
                    }
                    // The new filter applies from page 1, then the row is redrawn to show the
                    // toggled state.
                    mPage = 1
                    loadDataAction()
                    mStationLabelAdapter!!.notifyDataSetChanged()
                }
            }
        }
        mStationLabelAdapter = StationLabelsAdapter(activity1!!, mStationLabelList, listener)
        recyclerLabel.setAdapter(mStationLabelAdapter)
    }

    fun setBannerList(bannerList: List<BannerResp>) {
        // mBannerList is kept equal to the data given to xbanner, so a click at position p reads
        // the URL of the same item.
        mBannerList!!.clear()
        mBannerList!!.addAll(bannerList)
        xbanner.setBannerData(R.layout.include_banner_radius15_item, bannerList)
    }

    fun setSalesBannerList(list: List<BannerResp>) {
        // An empty list hides the sales banner and leaves mSalesList as it was.
        if (list.isEmpty()){
            xBannerSales.visibility = View.GONE
        }else{
            xBannerSales.visibility = View.VISIBLE
            mSalesList!!.clear()
            mSalesList!!.addAll(list)
            xBannerSales.setBannerData(R.layout.include_banner_radius8_item, list)
        }
    }

    private fun initBanner() {
        mBannerList = ArrayList()
        // Pages change over 1000 ms and auto-play every 3000 ms. Users may also swipe.
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.setPageChangeDuration(1000)
        xbanner.setAutoPalyTime(3000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)
        xbanner.setAutoPlayAble(true)
        // Each page loads its image from the banner's icon field into iv_banner.
        xbanner.loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            val resp = model as BannerResp
            val iv_banner: ImageView = view.findViewById(R.id.iv_banner)
            ImageUtil.getInstance().loadImage(activity1, iv_banner, resp.icon)
        })
        xbanner.setOnItemClickListener { banner, model, view, position ->
            val url = mBannerList!![position].url
            // An empty URL makes the tap do nothing. Any URL not starting with "http" (so "https"
            // passes) shows an error toast. Other URLs open with ACTION_VIEW.
            if (url.length > 0) {
                if (!url.startsWith("http")) {
                    showToastShort(activity1!!, "链接有误")
                    return@setOnItemClickListener
                }
                val intent = Intent()
                intent.setAction("android.intent.action.VIEW")
                val uri = Uri.parse(url)
                intent.setData(uri)
                startActivity(intent)
            }
        }
    }

    /**
     * Same setup as initBanner, but for the sales carousel, backed by mSalesList.
     */
    private fun initSalesBanner() {
        mSalesList = ArrayList()
        xBannerSales.setPageTransformer(Transformer.Default)
        xBannerSales.setPageChangeDuration(1000)
        xBannerSales.setAutoPalyTime(3000)
        xBannerSales.setSlideScrollMode(1)
        xBannerSales.setAllowUserScrollable(true)
        xBannerSales.setAutoPlayAble(true)
        xBannerSales.loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            val resp = model as BannerResp
            val iv_banner: ImageView = view.findViewById(R.id.iv_banner)
            ImageUtil.getInstance().loadImage(activity1, iv_banner, resp.icon)
        })
        xBannerSales.setOnItemClickListener { banner, model, view, position ->
            val url = mSalesList!![position].url
            if (url.length > 0) {
                if (!url.startsWith("http")) {
                    showToastShort(activity1!!, "链接有误")
                    return@setOnItemClickListener
                }
                val intent = Intent()
                intent.setAction("android.intent.action.VIEW")
                val uri = Uri.parse(url)
                intent.setData(uri)
                startActivity(intent)
            }
        }
    }

    private fun setChargingInfo(obj: JSONObject) {
        // mOrderObj must be set before sendLoginSocket, because that method reads the order's pile
        // and gun numbers from it.
        this@MainFragment.mOrderObj = obj
        sendLoginSocket()
        // The card may no longer exist, because this can be reached from the order response after
        // the view is gone.
        if (relative_power != null) {
            relative_power.visibility = View.VISIBLE
        }
        val status = obj.optInt("order_status")
        // Status 1 or 2 shows the charging layout: the progress bar and a green percentage from
        // "soc", and "pay_price" as the expected cost.
        if (status == 1 || status ==2) {
            text_pay_tips.visibility = View.GONE
            power_layout.visibility = View.VISIBLE
            progress.setProgress(obj.optInt("soc"))
            text_order_status.setTextColor(Color.parseColor("#55ed97"))
            text_order_status.text = "充电中"
            val drawable = activity1!!.resources.getDrawable(R.drawable.right_green)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            ) //设置图片具体大小
            text_order_status.setCompoundDrawables(null, null, drawable, null) //设置图片为左、上、右、下 0 1 2 3

            text_power.setTextColor(Color.parseColor("#55ed97"))
            text_power.setText(obj.optString("soc"))
            text_power_unit.setTextColor(Color.parseColor("#55ed97"))
            text_power_unit.setText("%")

            text_price_title.text = "预计消费 "
            textExpectedPrice.text = obj.optString("pay_price") + "元"
        } else if (status==3) {
            text_pay_tips.visibility = View.VISIBLE
            power_layout.visibility = View.GONE
            text_order_status.setTextColor(Color.parseColor("#FFFFFF"))
            text_order_status.text = "去支付"
            val drawable = activity1!!.resources.getDrawable(R.drawable.right_white)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            ) //设置图片具体大小
            text_order_status.setCompoundDrawables(null, null, drawable, null)  //设置图片为左、上、右、下 0 1 2 3

            text_power.setTextColor(Color.parseColor("#F83F3F"))
            text_power.setText(obj.optString("total_price"))
            text_power_unit.setTextColor(Color.parseColor("#F83F3F"))
            text_power_unit.setText("元")

            text_price_title.text = "已充时长 "
            val long_time = obj.optLong("long_time")
            textExpectedPrice.text = getTimeFormat(long_time)
         }

        // The energy line is set for every status. Other status values leave the rest of the card
        // as the last call left it.
        text_power2.text = obj.optString("degree") + "度"
    }

    /**
     * Turns a count of seconds into a zero-padded H:M:S string. For 3725: h = 1, m = (3725 % 3600)
     * / 60 = 2, s = 5, giving "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    fun getTimeFormat(time:Long):String {
        val h = time / (60 * 60)
        val m = (time % (60 * 60)) / 60
        val s = time % 60
        var str = ""
        str = if (h < 10) {
            "0${h}:"
        } else {
            "$h:"
        }
        str = if (m < 10) {
            "${str}0${m}:"
        } else {
            "${str}${m}:"
        }
        str = if (s < 10) {
            "${str}0${s}"
        } else {
            "${str}${s}"
        }
        return str
    }

    private fun sendLoginSocket() {
        // With no order there are no pile or gun numbers to send, so it only logs.
        if (mOrderObj==null){
            HHLog.e("TAG","没有查询到订单")
            return
        }
        // The host activity must be a ProActivity, because getCnASCII is taken from it.
        val activity = activity1 as ProActivity
        val PILE_CODE = mOrderObj!!.optString("pole_number")    //充电设备编码
        // The pile number's length is written in hex and padded to two digits. For example, 9
        // gives "09" and 16 gives "10".
        var hex = Integer.toHexString(PILE_CODE.length)

        if (hex.length < 2) {
            hex = "0$hex"
        }
        val hex1 = activity.getCnASCII(PILE_CODE)
        //充电枪编码
        val CONNECTR_CODE = mOrderObj!!.optString("gun_number")
        // The command joins fixed literals, the length, the getCnASCII output of the pile number,
        // and the gun number.
        val string = """68110001$hex${hex1}000001$CONNECTR_CODE${"b766"}"""
        HHLog.e("TAG", "Socket发送登录指令：" + string)

        // 发送广播
        val bundle = Bundle()
        bundle.putString("sendKey", string)
        val intent = Intent("socketSendLogin")
        // The broadcast is limited to this app's own package. Whatever holds the socket receives
        // it under "socketSendLogin".
        intent.setPackage(activity1!!.packageName)
        intent.putExtras(bundle)
        activity1!!.sendBroadcast(intent)
    }

    /**
     * 注册首页Fragment动态广播
     */
    private var mRecevier: SocketRecevier? = null
    /**
     * Registers only once, because mRecevier stays non-null. onDestroy unregisters it.
     */
    private fun registerHomePageReciver() {
        if (mRecevier == null) {
            mRecevier = SocketRecevier(this)
            val statusIntentFilter = IntentFilter()
            statusIntentFilter.addAction("loginSocket")
            statusIntentFilter.addAction("startCharge")
            statusIntentFilter.addAction("endCharge")
            statusIntentFilter.addAction("refresh")
            statusIntentFilter.addAction("socketDisconnect")
            // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to it.
            ContextCompat.registerReceiver(//注册广播
                activity1!!,
                mRecevier,
                statusIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * Holds the fragment so it can call back into it: "refresh" reloads the order card, and
     * "socketDisconnect" sends the login command again.
     */
    class SocketRecevier(var act: MainFragment) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("loginSocket" == intent.action ||
                "startCharge" == intent.action ||
                "endCharge" == intent.action
            ) {
                // 登录和充电状态广播在此不做处理
            }else if ("refresh" == intent.action) {
                act.loadOrderAction()
            }else if ("socketDisconnect" == intent.action) {
                HHLog.e("TAG", "socket>>>socketDisconnect>>>>需要重新登录>>>>>main")
                act.sendLoginSocket()
            }
        }
    }

    /**
     * 请求 banner
     */
    private fun loadBannerAction() {
        val `object` = JSONObject()
        // Type 2 asks for the main banner. The answer arrives under GET_BANNER_CODE.
        `object`.put("type", 2)
        HttpUtil.getInstance().postJson(Config.GET_BANNER_URL, `object`.toString(), Config.GET_BANNER_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * 请求 banner
     */
    private fun loadSalesBannerAction() {
        val `object` = JSONObject()
        // Type 9 asks for the sales banner. The answer arrives under the literal code 10010, which
        // handler matches.
        `object`.put("type", 9)
        HttpUtil.getInstance().postJson(Config.GET_BANNER_URL, `object`.toString(), 10010, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Logged-in users also get the order card refreshed and the receiver registered. The station
     * request then uses the current location, page, labels and sort order, with 20 stations per
     * page.
     */
    fun loadDataAction() {
        if (Share.getToken(activity1!!) != "") {
            loadOrderAction()
            registerHomePageReciver()
        }
        val `object` = JSONObject()
        `object`.put("token", Share.getToken(requireActivity()))
        `object`.put("uid", Share.getUid(requireActivity()))
        `object`.put("latitude", Apps.lat)
        `object`.put("longitude", Apps.lon)
        `object`.put("page", mPage)
        `object`.put("labels", mLabels)
        `object`.put("order", mTypeId)
        `object`.put("num", 20)
        // Only the saved tab adds the collection flag. Otherwise the same endpoint returns nearby
        // stations.
        if (mShowViewType == 2) {
            `object`.put("is_collection", 1)
        }
        HttpUtil.getInstance().postJson(Config.INDEX_INDEX_URL, `object`.toString(), Config.INDEX_INDEX_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Asks the collection endpoint for saved stations, 20 per page. Its answer is handled in
     * handler under COLLECTION_LIST_CODE.
     */
    private fun loadCollectionSiteAction() {
        val `object` = JSONObject()
        `object`.put("token", Share.getToken(requireActivity()))
        `object`.put("uid", Share.getUid(requireActivity()))
        `object`.put("type", 4)
        `object`.put("page", mPage)
        `object`.put("num", 20)
        `object`.put("latitude", Apps.lat)
        `object`.put("longitude", Apps.lon)
        HttpUtil.getInstance().postJson(Config.COLLECTION_LIST_URL, `object`.toString(), Config.COLLECTION_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Page 1 with num 1 means at most one order with status 10 is fetched. No loading dialog is
     * shown for this request.
     */
    private fun loadOrderAction() {
        val `object` = JSONObject()
        `object`.put("token", Share.getToken(activity1!!))
        `object`.put("uid", Share.getUid(activity1!!))
        `object`.put("order_status", 10)
        `object`.put("page", 1)
        `object`.put("num", 1)
        HttpUtil.getInstance().postJson(Config.ORDER_LIST_URL, `object`.toString(), Config.ORDER_LIST_CODE, "", handler)
    }

    override fun handler(msg: Message) {
        // msg.obj carries the raw response text, and msg.what is the code passed to postJson,
        // which picks the branch.
        val json = msg.obj as String
        if (msg.what == Config.GET_BANNER_CODE) {
            loadingDialog!!.dismiss()
            val objects = JSONObject(json)
            val code = objects.optInt("code")
            if (code == 200) {
                val data = objects.optString("data")
                // "data" is read as a JSON array of banners. The banner is only updated when the
                // code is 200.
                val bannerList = gson!!.fromJson<List<BannerResp>>(
                    data,
                    object : TypeToken<ArrayList<BannerResp?>?>() {}.type
                ) as ArrayList<BannerResp>
                setBannerList(bannerList)
            }
        }else if (msg.what == 10010) {
            val objects = JSONObject(json)
            val code = objects.optInt("code")
            if (code == 200) {
                val data = objects.optString("data")
                val salesList = gson!!.fromJson<List<BannerResp>>(
                    data,
                    object : TypeToken<ArrayList<BannerResp?>?>() {}.type
                ) as ArrayList<BannerResp>
                setSalesBannerList(salesList)
            }
        } else if (msg.what == Config.COLLECTION_LIST_CODE) {
            loadingDialog!!.dismiss()
            val objects = JSONObject(json)
            val code = objects.optInt("code")
            // The refresh and load-more spinners are stopped whatever the code.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (code == 200) {
                val data = objects.optString("data")
                val list = gson!!.fromJson<List<StationInfo>>(
                    data,
                    object : TypeToken<ArrayList<StationInfo?>?>() {}.type
                ) as ArrayList<StationInfo>
                // An empty page tells the refresh layout there is nothing more to load.
                if (list.size == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the list and switches between the empty view and the list. Later
                // pages are appended.
                if (mPage == 1) {
                    location_fail_layout.visibility = View.GONE
                    if (list.size == 0) {
                        linear_no_data.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        linear_no_data.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                    mStationAdapter!!.updateDataClear(list)
                } else {
                    mStationAdapter!!.updateData(list)
                }
            } else if (mPage > 1) {
                // A failed load-more leaves the page where it was, so the next one asks again.
                mPage--
            }
        } else if (msg.what == Config.INDEX_INDEX_CODE) {
            loadingDialog!!.dismiss()
            val objects = JSONObject(json)
            val code = objects.optInt("code")
            // The layout is null once the view has been destroyed, so a late answer stops here.
            if (refreshLayout==null){
                return
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (code == 200) {
                val data = objects.optJSONObject("data")
                // Both coordinates at 0.0, as set after a failed location, show the
                // location-failure layout in place of the list or the empty view.
                if (Apps.lat == 0.0 && Apps.lon == 0.0) {
                    linear_no_data.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                    location_fail_layout.visibility = View.VISIBLE
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    location_fail_layout.visibility = View.GONE
                    val list = gson!!.fromJson<List<StationInfo>>(
                        data!!.optString("list"),
                        object : TypeToken<ArrayList<StationInfo?>?>() {}.type
                    ) as ArrayList<StationInfo>
                    if (list.size == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    if (mPage == 1) {
                        if (list.size == 0) {
                            linear_no_data.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        } else {
                            linear_no_data.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        }
                        mStationAdapter!!.updateDataClear(list)
                    } else {
                        mStationAdapter!!.updateData(list)
                    }
                }
                // Only page 1 carries labels, sort options and the points title.
                if (mPage == 1) {
                    val label = gson!!.fromJson<ArrayList<MessageInfo>>(
                        data!!.optString("labels"),
                        object : TypeToken<ArrayList<MessageInfo?>?>() {}.type
                    )
                    // Labels from the server are marked again from mLabels, so the selection
                    // survives the reload. For example, "3,7" sets status 1 on the labels whose
                    // index is "3" or "7". A single label is compared as a whole.
                    if (mLabels != "") {
                        if (mLabels.contains(",")) {
                            val indexs = mLabels.split(",").toTypedArray()
                            for (j in label.indices) {
                                for (index in indexs) {
                                    if (label[j].index == index) {
                                        label[j].status = 1
                                    }
                                }
                            }
                        } else {
                            for (j in label.indices) {
                                if (label[j].index == mLabels) {
                                    label[j].status = 1
                                }
                            }
                        }
                    }
                    mStationLabelAdapter!!.updateDataClear(label)
                    // Sort options are built only once. The first option's title becomes the
                    // initial text of the sort button.
                    if (mTypeList.size == 0) {
                        val cate = gson!!.fromJson<ArrayList<String>>(
                            data!!.optString("index_cate"),
                            object : TypeToken<ArrayList<String?>?>() {}.type
                        )
                        for (j in cate.indices) {
                            val info = MessageInfo()
                            info.id = j
                            info.title = cate[j]
                            mTypeList.add(info)
                            if (j == 0) {
                                text_type.setText(info.title)
                            }
                        }
                    }
                    text_integral_title.setText(data!!.optString("integral_title"))
                    // The points tip shows only while tips are enabled and the user type is 1.
                    // With tips enabled and another type, the row keeps its current visibility.
                    if (Share.getShowTips()) {
                        if (Share.getUserType(activity1!!) == 1) {
                            relative_integer.setVisibility(View.VISIBLE)
                        }
                    } else {
                        relative_integer.setVisibility(View.GONE)
                    }
                }
            } else if (mPage > 1) {
                // A failed load-more leaves the page where it was, so the next one asks again.
                mPage--
            }
        }else if (msg.what == Config.ORDER_LIST_CODE) {
            val objects = JSONObject(json)
            val code = objects.optInt("code")
            if (code == 200) {
                HHLog.e("TAG", ">>>充电中的订单信息>>>>>>>>$objects")
                val data = objects.optJSONArray("data")
                // Card changes run on the UI thread. An empty or missing array hides the card, and
                // otherwise the first order fills it. A non-200 answer leaves the card as it was.
                activity1!!.runOnUiThread {
                    if (data==null || data.length()==0){ //没有订单
                        relative_power.visibility = View.GONE
                    }else{
                        val obj = data.optJSONObject(0)
                        setChargingInfo(obj)
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        // Releases the location client and, if it was registered, the socket receiver, before the
        // base class tears down.
        mLocationClient?.onDestroy()
        if (mRecevier != null) {
            activity1!!.unregisterReceiver(mRecevier)
        }
        super.onDestroy()
    }
}
