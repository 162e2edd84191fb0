/*
 * Shows a paged list of coupons for one order, split into an available tab and an unavailable tab,
 * and returns the tapped coupon to the calling screen. checkView picks the tab, resets the page
 * and calls loadCouponListAction, which posts the token, uid, page, order_id and tab type. The
 * reply comes back through handler, which updates both tab counts and hands the rows to
 * CouponAdapter. Pull-to-refresh and load-more reuse the same request with only mPage changed, so
 * mType, mPage and the adapter's list are the state all these paths share. Tapping a row whose
 * status is 1 puts its JSON in the intent and finishes with result code 7777.
 */
package com.valtavia.wxl.chargingpro.act.scan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONArray
import org.json.JSONObject

/***
 * 选择优惠券
 *
 */
class ChooseCouponAct : ProActivity() {
    /**
     * Page number sent with each list request. Pull-to-refresh and a tab set it back to 1 and
     * load-more adds 1.
     */
    var mPage: Int = 1
    var mType: Int = 1//1可用 2不可用
    /**
     * List handed to CouponAdapter when initAdapter builds it; handler never writes to this field
     * and passes each page to the adapter instead.
     */
    var mCouponList = ArrayList<JSONObject>()
    /**
     * Created in initAdapter; handler and the item-click callback use it with !!, so it must be
     * set before the first list reply arrives.
     */
    var mAdapter: CouponAdapter? = null
    override fun setContentView(): Int {
        return R.layout.act_choose_coupon
    }

    override fun initData() {
        initAdapter()
    }

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("优惠券")
        checkView(1)
    }

    override fun initListener() {

        //可使用
        findViewById<BoldTextView>(R.id.text_use).setOnClickListener {
            checkView(1)
        }
        //不可使用
        findViewById<BoldTextView>(R.id.text_no_use).setOnClickListener {
            checkView(2)
        }
        // Refresh and load-more keep the current mType; refresh restarts at page 1 and load-more
        // asks for the next page, for example page 2 becomes page 3.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPage = 1
            loadCouponListAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            mPage++
            loadCouponListAction()
        }
    }

    /**
     * Reads the orderId extra; when the extra is absent, Kotlin's toString on null yields the text
     * "null", and that text is sent as order_id.
     */
    private fun getOrderId(): String = intent.getStringExtra("orderId").toString()

    /**
     * Switches tab by first setting both labels to grey with the medium font, then painting only
     * the chosen one orange and bold, and reloads from page 1 with the loading dialog showing. A
     * type other than 1 or 2 leaves both labels grey but still sends that type.
     */
    fun checkView(type: Int) {
        mType = type
        mPage = 1
        findViewById<BoldTextView>(R.id.text_use).setTextColor(Color.parseColor("#363636"))
        findViewById<BoldTextView>(R.id.text_use).setTypeface(
            Typeface.createFromAsset(
                assets,
                "fonts/medium.TTF"
            )
        )
        findViewById<BoldTextView>(R.id.text_no_use).setTextColor(Color.parseColor("#363636"))
        findViewById<BoldTextView>(R.id.text_no_use).setTypeface(
            Typeface.createFromAsset(
                assets,
                "fonts/medium.TTF"
            )
        )
        when (type) {
            1 -> {
                findViewById<BoldTextView>(R.id.text_use).setTextColor(Color.parseColor("#FF9600"))
                findViewById<BoldTextView>(R.id.text_use)
                    .setTypeface(Typeface.createFromAsset(assets, "fonts/bold.TTF"))
            }
            2 -> {
                findViewById<BoldTextView>(R.id.text_no_use)
                    .setTextColor(Color.parseColor("#FF9600"))
                findViewById<BoldTextView>(R.id.text_no_use)
                    .setTypeface(Typeface.createFromAsset(assets, "fonts/bold.TTF"))
            }
        }
        loadingDialog!!.show()
        loadCouponListAction()
    }

    /**
     * Builds the list request with a fixed page size of 20; the reply arrives later in handler,
     * matched by COUPON_CHOOSE_LIST_CODE.
     */
    private fun loadCouponListAction() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("page", mPage)
        json.put("num", 20)
        json.put("order_id", getOrderId())
        json.put("type", mType)
        HttpUtil.getInstance().postJson(
            Config.COUPON_CHOOSE_LIST_URL,
            json.toString(),
            Config.COUPON_CHOOSE_LIST_CODE,
            "",
            handler
        )
    }

    private fun initAdapter() {
        //初始化Adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = CouponAdapter(this, mCouponList) {

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Only coupons with status 1 can be chosen: tapping one stores its whole JSON as the
        // string extra couponStr on this activity's intent, returns it with result code 7777 and
        // closes the screen. Taps on rows with any other status do nothing.
        mAdapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val jo = mAdapter!!.list[position]
                if (jo.optInt("status") == 1) {
                    val bundle = Bundle()
                    bundle.putString("couponStr", jo.toString())
                    intent.putExtras(bundle)
                    setResult(7777, intent)
                    finish()
                }
            }

            override fun onLongClick(position: Int) {}
        })
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        if (msg.what == Config.COUPON_CHOOSE_LIST_CODE) {
            // finishRefresh and finishLoadMore both run on every reply, whichever gesture started
            // it, and the dialog is dismissed even when a refresh started the request without
            // showing it.
            loadingDialog!!.dismiss()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            val jsonObject = JSONObject(result)
            // Any code other than 200 leaves the list and tab labels unchanged.
            if (jsonObject.optInt("code") == 200) {
                val jsonNum = jsonObject.optJSONObject("use_num")
                findViewById<BoldTextView>(R.id.text_use).text =
                    "可使用（" + jsonNum.optString("in_use_num") + "）"
                findViewById<BoldTextView>(R.id.text_no_use).text =
                    "不可用（" + jsonNum.optString("no_use_num") + "）"
                // Each row's discount_price is overwritten in place with the result of
                // formatToFiveDecimals, so the adapter shows the formatted value.
                val coupons = ArrayList<JSONObject>()
                val jsonArray = jsonObject.optJSONArray("data") ?: JSONArray()
                val len = jsonArray.length()
                for (index in 0 until len) {
                    val json = jsonArray.optJSONObject(index)
                    json.put(
                        "discount_price",
                        formatToFiveDecimals(json.optString("discount_price"))
                    )
                    coupons.add(json)
                }
                // An empty page marks the refresh layout as having no more data. For example, if
                // page 3 comes back empty, load-more is told nothing follows.
                if (coupons.size == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
                // On page 1 the code switches between the empty placeholder and the list, and
                // passes the rows to updateDataClear. Later pages, empty ones included, go to
                // updateData.
                if (mPage == 1) {
                    if (coupons.size == 0) {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        mAdapter!!.updateDataClear(coupons)
                    }
                } else {
                    mAdapter!!.updateData(coupons)
                }
            }
        }
    }

    /**
     * Binds each coupon JSON to an item_choose_coupon row. The click listener is only passed on to
     * BaseAdapter; selection goes through the ItemClickListener set in initAdapter.
     */
    class CouponAdapter(context: Context, list: ArrayList<JSONObject>, click: View.OnClickListener) :
        BaseAdapter<JSONObject>(context, list, click) {
        override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate: View = inflater.inflate(R.layout.item_choose_coupon, parent, false)
            return flexView(inflate)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as flexView
            val jo = list[position]
            viewHolder.text_title.text = jo.optString("name")
            viewHolder.text_use.text = "适用：服务费"
            viewHolder.text_time.text = "有效期至：" + jo.optString("end_time")
            viewHolder.text_price.text = jo.optString("discount_price")
            // Every branch sets the same title colour, status text, status background and price
            // colours, so a recycled holder never keeps the look of its previous coupon. Status 1
            // shows as usable, 2 as used and any other value as expired.
            when (jo.optInt("status")) {
                1 -> {
                    viewHolder.text_title.setTextColor(Color.parseColor("#000000"))
                    viewHolder.text_status.text = "立即使用"
                    viewHolder.text_status.setTextColor(Color.parseColor("#FFFFFF"))
                    viewHolder.text_status.setBackgroundResource(R.drawable.coupon_use_shape)
                    viewHolder.text_price.setTextColor(Color.parseColor("#FF0000"))
                    viewHolder.text_price_type.setTextColor(Color.parseColor("#FF0000"))
                }
                2 -> {
                    viewHolder.text_title.setTextColor(Color.parseColor("#999999"))
                    viewHolder.text_status.text = "已使用"
                    viewHolder.text_status.setTextColor(Color.parseColor("#999999"))
                    viewHolder.text_status.setBackgroundResource(R.drawable.btn_f2f3f5_6)
                    viewHolder.text_price.setTextColor(Color.parseColor("#999999"))
                    viewHolder.text_price_type.setTextColor(Color.parseColor("#999999"))
                }
                else -> {
                    viewHolder.text_title.setTextColor(Color.parseColor("#999999"))
                    viewHolder.text_status.text = "已过期"
                    viewHolder.text_status.setTextColor(Color.parseColor("#999999"))
                    viewHolder.text_status.setBackgroundResource(R.drawable.btn_f2f3f5_6)
                    viewHolder.text_price.setTextColor(Color.parseColor("#999999"))
                    viewHolder.text_price_type.setTextColor(Color.parseColor("#999999"))
                }
            }
        }

        override fun onUpdateHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
        }

        /**
         * Holds the six text views of one row, looked up once when the holder is created.
         */
        inner class flexView constructor(view: View) : RecyclerView.ViewHolder(view) {
            val text_title: BoldTextView = view.findViewById(R.id.text_title)
            val text_status: MediumTextView = view.findViewById(R.id.text_status)
            val text_price: BoldTextView = view.findViewById(R.id.text_price)
            val text_price_type: MediumTextView = view.findViewById(R.id.text_price_type)
            val text_time: MediumTextView = view.findViewById(R.id.text_time)
            val text_use: MediumTextView = view.findViewById(R.id.text_use)
        }
    }
}
