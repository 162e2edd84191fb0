/*
 * Shows one charging station's details and its user comments in two switchable tabs, and lets the
 * user favorite the station, like comments, navigate to it, scan a code and open pile, price and
 * image preview screens. Each request is posted as JSON through HttpUtil with a response code and
 * this activity's handler, and every answer comes back into handler(msg), which branches on
 * msg.what. The tab in type, the comment page in page and the pending toggle in statusType,
 * position and other_id are fields that both the request side and handler read, so a request must
 * set them before it is sent. The info field is filled only by the detail response, and the taps
 * that read it check first that it is set.
 */
package com.valtavia.wxl.chargingpro.act.main

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.scan.ScanActivity
import com.valtavia.wxl.chargingpro.adapter.main.StationCommentAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.BannerResp
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.valtavia.wxl.chargingpro.info.StationDetailInfo
import com.valtavia.wxl.chargingpro.utils.MapUtil
import com.valtavia.wxl.chargingpro.utils.dialog.DaohangDialog
import com.valtavia.wxl.childpro.base.Share
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import kotlinx.android.synthetic.main.act_station_detail.*

import org.json.JSONObject

/**
 * Detail and comment screen for a single station, chosen by the "id" intent extra.
 */
class StationDetailActivity : ProActivity() {

    /**
     * Station id from the intent. It is sent as "id" for the detail, "power_id" for comments and
     * piles, and "other_id" for the favorite toggle.
     */
    var id = 0
    /**
     * Type code of the pending status toggle: 4 for favorite, 1 for a comment like. Both toggles
     * share the status URL and response code, so handler reads this field to tell which one was
     * answered.
     */
    var statusType = 0
    /**
     * Id of the comment being liked. postStatus sends it as other_id.
     */
    var other_id = 0
    /**
     * Row index of the comment whose like is pending. The status response updates the row at this
     * index.
     */
    var position = 0
    /**
     * Copy of the banner images on screen, used to build the preview list on tap. initBanner
     * creates it, so setBannerList needs initBanner to have run first.
     */
    private var mBannerList: ArrayList<BannerResp>? = null;
    /**
     * Set only by a successful detail response. The pile, navigation and handler code read it, so
     * it must not be touched before that response arrives; the pile and navigation taps do nothing
     * until then.
     */
    lateinit var info: StationDetailInfo
    /**
     * 1 when the station is favorited, any other value when not. The detail response sets it, and
     * each successful favorite toggle flips it.
     */
    var is_collection = 0
    /**
     * Selected tab, 0 for detail and 1 for comments. It decides what pull-to-refresh and load-more
     * request. initData resets it to 0 through refreshView.
     */
    var type = 1;
    /**
     * One-based comment page. Page 1 replaces the list and later pages append to it.
     */
    var page = 1
    /**
     * The same list instance is handed to the adapter, so handler can edit rows in place and then
     * notify the adapter.
     */
    var commentList = ArrayList<InfoBean.CommentListDTO>()

    var adapter: StationCommentAdapter? = null


    /**
     * The id must be read before getInfo sends it. initBanner must run before the detail response
     * calls setBannerList, and initAdapter must run before any comment response reaches the
     * adapter.
     */
    override fun initView() {
        id = intent.getIntExtra("id", 0)
        setTranslucentForImageView(true, findViewById(R.id.toolbar));
        initBanner()
        initCollapsingToolbarLayout()
        getInfo()
        initAdapter()
        // The fee title, fee block and comment tab are hidden here, and nothing in this activity
        // shows them again.
        text_gua_title.visibility = View.GONE
        gua_layout.visibility = View.GONE
        relative_comment.visibility = View.GONE
    }

    override fun setContentView(): Int {
        return R.layout.act_station_detail
    }

    /**
     * refreshView(0) selects the detail tab and calls getInfo again, so opening the screen posts
     * two detail requests.
     */
    override fun initData() {
        refreshView(0)
    }

    override fun initListener() {
        img_back.setOnClickListener {
            finish()
        }
        relative_detail.setOnClickListener {
            refreshView(0)
        }
        relative_comment.setOnClickListener {
            refreshView(1)
        }
        // Pile list gets the station id and the slow and fast totals from the loaded detail.
        text_pile_more.setOnClickListener {
            if (!::info.isInitialized) return@setOnClickListener
            var intent = Intent(this@StationDetailActivity, PileListActivity::class.java)
            intent.putExtra("power_id", id)
            intent.putExtra("slow", info.slow_charge_all_num)
            intent.putExtra("fast", info.fast_charging_all_num)
            startActivity(intent)
        }
        text_price_more.setOnClickListener {
            var intent = Intent(this@StationDetailActivity, UnitPriceActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }
        // Favoriting needs a login. With an empty token the user goes to login and no request is
        // sent.
        img_collect.setOnClickListener {
            if (Share.getToken(this@StationDetailActivity) == "") {
                gotoLogin()
                return@setOnClickListener
            }
            // The status response reads 4 as the favorite toggle, so statusType must be set before
            // postCollection.
            statusType = 4
            postCollection()

        }
        // The dialog is shown and then given the coordinates and address. The id of the clicked
        // option is passed to MapUtil along with the latitude and longitude strings parsed as
        // doubles.
        linear_daohang.setOnClickListener { if (::info.isInitialized) DaohangDialog(this@StationDetailActivity,object : DaohangDialog.OnClick{
            override fun click(view: View?) {
                MapUtil.navigate(this@StationDetailActivity, view!!.id, info.pos_latitude.toDouble(), info.pos_longitude.toDouble(), info.address)
            }
        } ).apply {
            show()
            setMessage(info.pos_latitude,info.pos_longitude,info.address)
        } }
        linear_scan.setOnClickListener {
            // Login is checked against the application context's token rather than the activity's.
            if (Share.getToken(Apps.getApps()) == "") {
                gotoLogin()
                return@setOnClickListener
            }
            // The scan screen opens only if camera permission is already granted. Otherwise
            // permission is requested with code 999 and the user must tap again.
            if (checkCameraPremission()) {
                onIntent(ScanActivity::class.java)
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    999
                );
            }
            return@setOnClickListener
        }
        // Pull-to-refresh reloads whatever the selected tab shows. For comments it goes back to
        // page 1.
        refreshLayout.setOnRefreshListener {
            if (type == 0) {
                getInfo()
            } else {
                page = 1
                getComment()
            }
        }
        // Load-more is enabled only on the comment tab by refreshView, so the page++ branch is the
        // one used. A failed page is rolled back in handler.
        refreshLayout.setOnLoadMoreListener {
            if (type == 0) {
                getInfo()
            } else {
                page++
                getComment()
            }
        }
    }

    /**
     * Both tab labels are first reset to grey, medium font with their underline hidden, and then
     * the chosen tab is set to black, bold and underlined. Every switch reloads that tab's data,
     * and the comment tab restarts at page 1.
     */
    fun refreshView(type: Int) {
        this.type = type
        linear_detail.visibility = View.GONE
        recyclerView.visibility = View.GONE
        text_detail.setTextColor(Color.parseColor("#6C6C6C"))
        view_detail.visibility = View.GONE
        text_detail.setTypeface(
            Typeface.createFromAsset(
                assets, "fonts/medium.TTF"
            )
        )
        text_comment.setTextColor(Color.parseColor("#6C6C6C"))
        view_comment.visibility = View.GONE
        text_comment.setTypeface(
            Typeface.createFromAsset(
                assets,
                "fonts/medium.TTF"
            )
        )
        // Load-more is turned off for details and on for comments, so only the comment list pages.
        if (type == 0) {
            refreshLayout.setEnableLoadMore(false)
            text_detail.setTextColor(Color.parseColor("#000000"))
            view_detail.visibility = View.VISIBLE
            text_detail.setTypeface(
                Typeface.createFromAsset(
                    assets,
                    "fonts/bold.TTF"
                )
            )
            linear_detail.visibility = View.VISIBLE
            getInfo()
        } else {
            refreshLayout.setEnableLoadMore(true)
            text_comment.setTextColor(Color.parseColor("#000000"))
            view_comment.visibility = View.VISIBLE
            text_comment.setTypeface(
                Typeface.createFromAsset(
                    assets,
                    "fonts/bold.TTF"
                )
            )
            recyclerView.visibility = View.VISIBLE
            page = 1
            getComment()
        }
    }

    /**
     * Rebuilds the discount tags from scratch. An empty list hides both the label and the tag
     * area, and otherwise one item_discount view is inflated per name in list order.
     */
    private fun showType(list:ArrayList<String>) {
        flex_type.removeAllViews()
        if (list.size == 0){
            text_station_discount.visibility = View.GONE
            flex_type.visibility = View.GONE
        }else{
            text_station_discount.visibility = View.VISIBLE
            flex_type.visibility = View.VISIBLE
            for (i in 0 until  list.size) {
                var v = LayoutInflater.from(this@StationDetailActivity).inflate(R.layout.item_discount, null)
                v.findViewById<TextView>(R.id.text_name).text = list[i]
                flex_type.addView(v)
            }
        }
    }

    /**
     * Station detail request, answered under STATION_DETAIL_CODE. The device position from Apps
     * goes along, and distance is read from the response later.
     */
    private fun getInfo() {
        var jsonObject = JSONObject();
        jsonObject.put("token", Share.getToken(this@StationDetailActivity));
        jsonObject.put("uid", Share.getUid(this@StationDetailActivity));
        jsonObject.put("longitude", Apps.lon);
        jsonObject.put("latitude", Apps.lat);
        jsonObject.put("id", id);
        HttpUtil.getInstance().postJson(
            Config.STATION_DETAIL_URL,
            jsonObject.toString(),
            Config.STATION_DETAIL_CODE,
            "",
            handler
        )
        // The loading dialog is dismissed in the matching handler branch.
        loadingDialog!!.show()
    }

    /**
     * Favorite toggle for the station: the station id goes as other_id and statusType gives the
     * toggle type.
     */
    private fun postCollection() {
        var jsonObject = JSONObject();
        jsonObject.put("token", Share.getToken(this@StationDetailActivity));
        jsonObject.put("uid", Share.getUid(this@StationDetailActivity));
        jsonObject.put("type", statusType);
        jsonObject.put("other_id", id);
        HttpUtil.getInstance().postJson(
            Config.SET_STATUS_URL,
            jsonObject.toString(),
            Config.SET_STATUS_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    /**
     * Comment list request for this station: comment_type 1, page from the field and 20 rows per
     * page. Answered under COMMENT_LIST_CODE.
     */
    private fun getComment() {
        var jsonObject = JSONObject();
        jsonObject.put("token", Share.getToken(this@StationDetailActivity));
        jsonObject.put("uid", Share.getUid(this@StationDetailActivity));
        jsonObject.put("comment_type", 1);
        jsonObject.put("power_id", id);
        jsonObject.put("page", page);
        jsonObject.put("num", 20);
        HttpUtil.getInstance().postJson(
            Config.COMMENT_LIST_URL,
            jsonObject.toString(),
            Config.COMMENT_LIST_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    /**
     * Like toggle request for one comment. It is sent to the same status URL as the favorite, with
     * the comment id in other_id.
     */
    private fun postStatus() {
        var jsonObject = JSONObject();
        jsonObject.put("token", Share.getToken(this@StationDetailActivity));
        jsonObject.put("uid", Share.getUid(this@StationDetailActivity));
        jsonObject.put("type", statusType);
        jsonObject.put("other_id", other_id);
        HttpUtil.getInstance().postJson(
            Config.SET_STATUS_URL,
            jsonObject.toString(),
            Config.SET_STATUS_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    /**
     * Clears the shared list and binds the adapter to it. Rows added later through the adapter's
     * update calls share this list, which handler indexes by position.
     */
    private fun initAdapter() {
        commentList.clear()
        recyclerView.layoutManager =
            LinearLayoutManager(this@StationDetailActivity)
        adapter =
            StationCommentAdapter(
                this@StationDetailActivity,
                commentList
            ) {
                    // The comment adapter reports clicks here. The like area's tag holds its row
                    // index as a string, and the status response later uses that index.
                    view ->
                if (Share.getToken(this@StationDetailActivity) == "") {
                    gotoLogin()
                    return@StationCommentAdapter
                }
                if (view.id == R.id.linear_like) {
                    position = view.tag.toString().toInt()
                    // Both the comment id and its row are kept so handler can update the right row
                    // once the server answers.
                    other_id = commentList[position].id
                    statusType = 1
                    postStatus()
                }
            }
        recyclerView.adapter = adapter
        // The item click and long-click callbacks are registered empty, so only the like area
        // reacts.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    /**
     * Every answer first ends the refresh and load-more spinners, and then msg.obj is parsed as a
     * JSON string. Only code 200 changes state. For a non-200 status or detail answer the loading
     * dialog is closed and nothing else happens.
     */
    override fun handler(msg: Message) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        var result = msg.obj as String
        if (msg.what == Config.SET_STATUS_CODE) {
            loadingDialog!!.dismiss()
            var jsonObject = JSONObject(result)
            var code = jsonObject.optInt("code")
            if (code == 200) {
                // A favorite toggle flips the flag and the icon. Starting from is_collection 1, a
                // success sets 0 and shows the "no" drawable.
                if (statusType == 4) {
                    if (is_collection == 1) {
                        is_collection = 0
                        img_collect.setImageResource(R.drawable.station_collection_no)
                    } else {
                        is_collection = 1
                        img_collect.setImageResource(R.drawable.station_collection_yes)
                    }
                } else {
                    // A like toggle flips the row. For example, is_fabulous 0 and fabulous_num 5
                    // become 1 and 6, and a second success brings them back to 0 and 5.
                    if (commentList[position].is_fabulous == 0) {
                        commentList[position].is_fabulous = 1
                        commentList[position].fabulous_num = commentList[position].fabulous_num + 1
                    } else {
                        commentList[position].is_fabulous = 0
                        commentList[position].fabulous_num = commentList[position].fabulous_num - 1
                    }
                    // Only the changed row is rebound, with a "notify" payload.
                    adapter!!.notifyItemChanged(position, "notify")
                }
            }
        } else if (msg.what == Config.COMMENT_LIST_CODE) {
            loadingDialog!!.dismiss()
            var jsonbject = JSONObject(result)
            var code = jsonbject.optInt("code")
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (code == 200) {
                var data = jsonbject.optString("data")
                var list =
                    gson!!.fromJson<ArrayList<InfoBean.CommentListDTO>>(
                        data,
                        object : TypeToken<ArrayList<InfoBean.CommentListDTO>>() {}.type
                    )
                // An empty page tells the layout that there are no more pages, which stops further
                // load-more until a refresh.
                if (list.size == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the rows, and the list is hidden when the first page is empty.
                // Later pages are appended.
                if (page == 1) {
                    adapter!!.updateDataClear(list)
                    if (list.size == 0) {
                        recyclerView.visibility = View.GONE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                    }
                } else {
                    adapter!!.updateData(list)
                }
            } else if (page > 1) {
                // A failed load-more leaves the page where it was, so the next one asks again.
                page--
            }
        } else if (msg.what == Config.STATION_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            var jsonObject = JSONObject(result)
            var code = jsonObject.optInt("code")
            if (code == 200) {
                var data = jsonObject.optString("data")
                // This is the only place info is set. After it, the pile and navigation taps work.
                info = gson!!.fromJson(
                    data, StationDetailInfo::class.java
                )
                setBannerList(info.power_images)
                text_title.text = info.title
                text_open.text = info.open_explain


                // Province, city, area and street are joined with no separators.
                text_address.text = info.province + info.city + info.area + info.address
                text_distance.text = info.distance
                text_comment.text = "评论 " + info.comment_num
                var fastNum = info.fast_charging_all_num
                var slowNum = info.slow_charge_all_num
                text_pile_num.text = "充电桩(" + info.station_num + "个)";

                // Both totals at 0 hide the whole charger block. When both types exist, each title
                // is 45dp wide. When only one exists, its title is 60dp and the other row is
                // hidden. For example, fast 4 and slow 0 shows only the fast row with a 60dp
                // title.
                if (fastNum == 0 && slowNum == 0) {
                    charging_layout.visibility = View.GONE
                } else {
                    charging_layout.visibility = View.VISIBLE
                    if (fastNum != 0) {
                        linear_fast.visibility = View.VISIBLE
                        text_fast.text = info.fast_charging_num.toString()
                        text_fast_total.text = "共" + info.fast_charging_all_num + "个"
                        text_fast_current.text = "直流:" + info.fast_charging_capacity + "KW"
                        if (slowNum != 0) {
                            linear_slow.visibility = View.VISIBLE
                            text_slow.text = info.slow_charge_num.toString()
                            text_slow_total.text = "共" + info.slow_charge_all_num + "个"
                            text_slow_current.text = "交流:" + info.slow_charge_capacity + "KW"
                            var param1 = text_fast_title.layoutParams
                            param1.width = Apps.dp2px(45f)
                            text_fast_title.layoutParams = param1
                            var paramSlow = text_slow_title.layoutParams
                            paramSlow.width = Apps.dp2px(45f)
                            text_slow_title.layoutParams = paramSlow
                        } else {
                            linear_slow.visibility = View.GONE
                            var param1 = text_fast_title.layoutParams
                            param1.width = Apps.dp2px(60f)
                            text_fast_title.layoutParams = param1
                        }
                    } else {
                        linear_fast.visibility = View.GONE
                        if (slowNum != 0) {
                            linear_slow.visibility = View.VISIBLE
                            text_slow.text = info.slow_charge_num.toString()
                            text_slow_total.text = "共" + info.slow_charge_all_num + "个"
                            text_slow_current.text = "交流:" + info.slow_charge_capacity + "KW"
                            var paramSlow = text_slow_title.layoutParams
                            paramSlow.width = Apps.dp2px(60f)
                            text_slow_title.layoutParams = paramSlow
                        } else {
                            linear_slow.visibility = View.GONE
                        }
                    }
                }

                // An empty price string becomes "0.0" before parsing. For example, next_price ""
                // and next_server_price "0.4" give 0.0 + 0.4 = 0.4, which is formatted through df.
                var nextPrice = info.next_price
                if (nextPrice.length == 0) {
                    nextPrice = "0.0"
                }
                var nextServerPrice = info.next_server_price
                if (nextServerPrice.length == 0) {
                    nextServerPrice = "0.0"
                }
                text_next_time.text =
                    "(" + info.next_time.toString() + "开始：" + df.format(nextPrice.toDouble() + nextServerPrice.toDouble()) + "元/度)"
                text_new_time.text = "当前计费时段：" + info.new_time



                // The current unit price is electricity plus service. For example, "1.2" and "0.3"
                // give a total of 1.5, and empty strings count as 0.
                var newPrice = info.price
                if (newPrice.length == 0) {
                    newPrice = "0.0"
                }
                var serverPrice = info.server_price
                if (serverPrice.length == 0) {
                    serverPrice = "0.0"
                }
                var total = newPrice.toDouble() + serverPrice.toDouble()
                text_new_price.text = df.format(total)

                // The old price shows only when it is not lower than the current total. With a
                // total of 1.5, "1.8" is shown and "1.0" is hidden. Null or empty also hides it.
                var old_price = info.old_price
                if (old_price == null || old_price.length == 0) {
                    text_old_price.visibility = View.GONE
                } else {
                    if (old_price.toDouble() < total) {
                        text_old_price.visibility = View.GONE
                    } else {
                        text_old_price.visibility = View.VISIBLE
                        text_old_price.text = "（电站原价：" + old_price + "元/度）"
                    }
                }
                // Here the two prices are shown as raw strings, without the "0.0" substitution or
                // the df formatting.
                text_price_content.text =  "电价"+info.price + "元/度，服务费" + info.server_price + "元/度"
                // Tag order is source, coupon, integral, unified and branch, and empty names are
                // skipped.
                var list = ArrayList<String>()
                if (info.source_name.length > 0) {
                    list.add(info.source_name)
                }
                // activity names are checked but not listed
                if (info.activity_name.length > 0) {
                }
                if (info.coupon_name.length > 0) {
                    list.add(info.coupon_name)
                }
                if (info.integral_name.length > 0) {
                    list.add(info.integral_name)
                }
                if (info.unified_name.length > 0) {
                    list.add(info.unified_name)
                }
                if (info.branch_name.length > 0) {
                    list.add(info.branch_name)
                }
                showType(list)

                // Only charge_type 1 to 4 set the parking text. Any other value leaves it as it
                // was.
                if (info.charge_type == 1) {
                    text_park_content.text = "停车收费：" + info.parking_explain
                } else if (info.charge_type == 2) {
                    text_park_content.text = "停车免费：" + info.parking_explain
                } else if (info.charge_type == 3) {
                    text_park_content.text = "显示免费：" + info.parking_explain
                } else if (info.charge_type == 4) {
                    text_park_content.text = "充电免费：" + info.parking_explain
                }
                text_gua_content.text = "挂枪费：非充电而占用充电枪或充电车位，将按照" + info.gun_price + "元/分钟收取占用费；前" + info.gun_free_time + "分钟内免费，超时后按时间累计计费。"
                // The operator name is shown when present, and ascription when it is empty.
                if (info.operator_name.length == 0) {
                    text_business.text = info.ascription
                }else{
                    text_business.text = info.operator_name
                }
                text_name.text = info.nickname + info.mobile
                text_station_address.text = info.position_type

                text_disuo.text = info.ground_lock
                text_tesu.text = info.special_type
                text_peitao.text = info.supporting_services
                // The favorite flag and icon follow the server, which overrides any earlier local
                // toggle.
                is_collection = info.is_collection
                if (is_collection == 1) {
                    img_collect.setImageResource(R.drawable.station_collection_yes)
                } else {
                    img_collect.setImageResource(R.drawable.station_collection_no)
                }
                // This check runs after showType and can hide tags that showType just made
                // visible. Only user type 1 sees them.
                if (Share.getUserType(this@StationDetailActivity) != 1) {
                    //充电站折扣信息隐藏
                    text_station_discount.visibility = View.GONE
                    flex_type.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets up the image carousel: 1 second page change, autoplay every 3 seconds and user swiping
     * allowed. Each page loads its image URL through ImageUtil.
     */
    private fun initBanner() {
        mBannerList = ArrayList<BannerResp>();
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.setPageChangeDuration(1000)
        xbanner.setAutoPalyTime(3000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)
        xbanner.setAutoPlayAble(true)
        xbanner.loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            var resp = model as BannerResp
            ImageUtil.getInstance().loadImage(
                this@StationDetailActivity,
                view as ImageView,
                resp.getImgurl()
            )
        })
        xbanner.setOnItemClickListener(XBanner.OnItemClickListener { banner, model, view, position ->
            var images = ArrayList<String>()
            // Preview URLs come from mBannerList, which setBannerList keeps equal to the banner
            // data.
            for (i in mBannerList!!) {
                images.add(i.getImgurl())
            }
            val builder = BGAPhotoPreviewActivity.IntentBuilder(this@StationDetailActivity)
                .saveImgDir(null)
            // One image opens single preview. Several images open the gallery at the tapped index.
            if (images.size == 1) {
                // 预览单张图片
                builder.previewPhoto(images.get(0)) // 当前预览的图片路径
            } else if (images.size > 1) {
                builder.previewPhotos(images)
                    .currentPosition(position) // 当前预览图片的索引
            }
            startActivity(builder.build())
        })
    }

    /**
     * The scrim animation is set to 0, so the toolbar switches at once. When fully collapsed it
     * gets a white scrim with a black title. When expanded or partly scrolled it has no scrim and
     * a white title.
     */
    private fun initCollapsingToolbarLayout() {
        collapsing_toolbar.setScrimAnimationDuration(0L);

        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {//展开状态
                collapsing_toolbar.setContentScrim(null)
                tv_toolbar_title.setTextColor(Color.parseColor("#FFFFFF"))
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {//折叠状态
                collapsing_toolbar.setContentScrimColor(Color.parseColor("#FFFFFF"))
                tv_toolbar_title.setTextColor(Color.parseColor("#000000"))
            } else {//中间状态
                collapsing_toolbar.setContentScrim(null)
                tv_toolbar_title.setTextColor(Color.parseColor("#FFFFFF"))
            }
        })
    }

    /**
     * Copies the images into mBannerList before handing them to the banner, so a tap previews the
     * same images that are shown.
     */
    fun setBannerList(bannerList: List<BannerResp>) {
        mBannerList!!.clear()
        mBannerList!!.addAll(bannerList)
        xbanner.setBannerData(bannerList)
    }
}
