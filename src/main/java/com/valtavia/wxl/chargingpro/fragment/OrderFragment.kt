/*
 * Shows a paged list of orders, filtered by one of four status tabs, and opens comment or detail
 * screens for its rows. A tab click goes through refreshView, which restyles the tabs, stores
 * order_status, resets page to 1 and calls loadOrderListAction. That method posts the request with
 * handler as the callback, and handler(msg) parses the reply with gson, replacing the list for
 * page 1 and appending for later pages. The fields order_status and page are shared by the tabs,
 * the refresh gestures, the broadcast receiver and handler. Loading waits for createView to set
 * isPrepared and for isVisable.
 */
package com.valtavia.wxl.chargingpro.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.order.AddCommentActivity
import com.valtavia.wxl.chargingpro.act.order.OrderDetailActivity
import com.valtavia.wxl.chargingpro.adapter.order.OrderAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProV4Fragment
import com.valtavia.wxl.chargingpro.info.OrderInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.fragment_order.*
import org.json.JSONObject

class OrderFragment : ProV4Fragment() {

    var adapter : OrderAdapter? = null
    /**
     * The adapter is built on this list, and both click handlers read order ids from it by
     * position, so the ids match the taps only while it holds the rows on screen.
     */
    var collectList: ArrayList<OrderInfo> = ArrayList()
    /**
     * Value sent as order_status. Tab clicks set it to 0, 2, 3 or 4, and it starts at 0, so the
     * first load uses the relative_all tab.
     */
    var order_status = 0
    /**
     * First page is 1. Tab changes and refreshes reset it, load-more raises it, and a failed reply
     * for a later page lowers it again.
     */
    var page = 1

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_order, container, false)
        // loadData touches views, so it must wait until this flag shows that the layout exists.
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initAdapter()
        relative_all.setOnClickListener {
            refreshView(0)
        }

        relative_center.setOnClickListener {
            refreshView(2)
        }

        relative_pay.setOnClickListener {
            refreshView(3)
        }

        relative_success.setOnClickListener {
            refreshView(4)
        }

        // Reloads the first page of the current tab without restyling any tab.
        refreshLayout.setOnRefreshListener {
            page = 1
            loadOrderListAction()
        }

        refreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request is sent. If the server code is not 200,
            // handler steps it back so the next load-more asks for the same page.
            page++
            loadOrderListAction()
        }

        // Registered here, after the views exist, because the receiver starts reloads that show
        // loadingDialog and update views.
        registerSocketReciver()
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads page 1 of the current tab, so pages loaded by load-more are dropped.
        loadData()
    }

    override fun loadData() {
        if (isPrepared && isVisable) {
            refreshView(order_status)
        }
    }

    fun refreshView(type: Int) {
        // Every tab is reset to the unselected style first, and then the when block highlights
        // one. A type outside 0, 2, 3 and 4 leaves no tab highlighted but is still sent as
        // order_status.
        text_all.setTextColor(Color.parseColor("#6C6C6C"))
        text_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_16))
        view_all.visibility = View.GONE
        text_all.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/medium.TTF")

        text_center.setTextColor(Color.parseColor("#6C6C6C"))
        text_center.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_16))
        view_center.visibility = View.GONE
        text_center.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/medium.TTF")

        text_pay.setTextColor(Color.parseColor("#6C6C6C"))
        text_pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_16))
        view_pay.visibility = View.GONE
        text_pay.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/medium.TTF")

        text_success.setTextColor(Color.parseColor("#6C6C6C"))
        text_success.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_16))
        view_success.visibility = View.GONE
        text_success.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/medium.TTF")

        when (type) {
            0 -> {
                text_all.setTextColor(Color.parseColor("#333333"))
                text_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17))
                view_all.visibility = View.VISIBLE
                text_all.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/bold.TTF")
            }
            2 -> {
                text_center.setTextColor(Color.parseColor("#333333"))
                text_center.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17))
                view_center.visibility = View.VISIBLE
                text_center.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/bold.TTF")
            }
            3 -> {
                text_pay.setTextColor(Color.parseColor("#333333"))
                text_pay.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17))
                view_pay.visibility = View.VISIBLE
                text_pay.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/bold.TTF")
            }
            4 -> {
                text_success.setTextColor(Color.parseColor("#333333"))
                text_success.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.wt.weiutils.R.dimen.sp_px_17))
                view_success.visibility = View.VISIBLE
                text_success.typeface = Typeface.createFromAsset(activity1!!.assets, "fonts/bold.TTF")
            }
        }
        // Stored after styling. Setting page to 1 makes the reply replace the adapter contents
        // instead of appending to them.
        order_status = type
        page = 1
        loadOrderListAction()
    }

    private fun loadOrderListAction() {
        val json = JSONObject()
        json.put("token", Share.getToken(requireActivity()))
        json.put("uid", Share.getUid(requireActivity()))
        json.put("order_status", order_status)
        json.put("page", page)
        // Page size is 20 rows.
        json.put("num", 20)
        // The request is asynchronous. Its reply reaches handler(msg) with what equal to
        // ORDER_LIST_CODE, and handler also dismisses the dialog shown below.
        HttpUtil.getInstance().postJson(Config.ORDER_LIST_URL, json.toString(), Config.ORDER_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(activity1)
        adapter = OrderAdapter(activity1!!, collectList, View.OnClickListener { view ->
            when (view.id) {
                R.id.text_comment -> {
                    // The adapter must put the row index in the tag. If the tag's text is not
                    // numeric, toInt throws NumberFormatException.
                    val position = view.tag.toString().toInt()
                    val intent = Intent(activity1!!, AddCommentActivity::class.java)
                    intent.putExtra("id",collectList[position].id.toString())
                    startActivity(intent)
                }
            }
        })
        recyclerView.adapter = adapter

        // Tapping a row opens the detail screen with the order id as a string extra named "id".
        // Long presses do nothing.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity1!!, OrderDetailActivity::class.java)
                intent.putExtra("id", collectList[position].id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    override fun handler(msg: Message) {
        // Casts msg.obj to String, which throws ClassCastException if obj holds any other type.
        val result = msg.obj as String
        when (msg.what) {
            Config.ORDER_LIST_CODE -> {
                loadingDialog!!.dismiss()
                // An invalid body throws JSONException here, before either refresh gesture is
                // finished.
                val json = JSONObject(result)
                val code = json.optInt("code")
                // Both finish calls run whichever gesture started the request, so neither
                // indicator stays spinning.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (code == 200) {
                    val data = json.optString("data")
                    // The TypeToken keeps the generic element type, so gson builds OrderInfo
                    // objects and not plain maps.
                    val list = gson!!.fromJson<ArrayList<OrderInfo>>(data, object : TypeToken<ArrayList<OrderInfo>>() {

                    }.type)
                    // Example: a refresh that returns [] hides recyclerView, shows linear_no_data
                    // and clears the adapter.
                    if (page == 1) {
                        if (list.size == 0) {
                            recyclerView.visibility = View.GONE
                            linear_no_data.visibility = View.VISIBLE
                        } else {
                            recyclerView.visibility = View.VISIBLE
                            linear_no_data.visibility = View.GONE
                        }
                        adapter!!.updateDataClear(list)
                    } else {
                        // A later page is appended. Only an empty page turns off load-more, so a
                        // short page such as 5 of 20 rows still lets the user pull for page 3.
                        adapter!!.updateData(list)
                        if (list.size == 0) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                } else if (page > 1) {
                    // The failed page is asked for again by the next load-more.
                    page--
                }
            }
        }
    }

    //RECLEVER，自定义二级内部类
    class SocketRecevier(var fragment: OrderFragment) : BroadcastReceiver() {
        /**
         * Only endCharge and refresh act. Each reloads page 1 of the current tab without restyling
         * the tabs. The other three actions are matched and then ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "loginSocket") {
            } else if (intent.action == "startCharge") {
            } else if (intent.action == "endCharge") {
                fragment.page = 1
                fragment.loadOrderListAction()
            } else if (intent.action == "refresh") {
                fragment.page = 1
                fragment.loadOrderListAction()
            } else if (intent.action == "socketDisconnect") {
            }
        }
    }

    /**
     * Holds the receiver that is currently registered, so it can be unregistered on the same
     * context.
     */
    private var mRecevier: SocketRecevier? = null

    /**
     * Registered on activity1, so onDestroy must unregister on that same context. A view made
     * again for this fragment registers again, so the earlier receiver is unregistered first.
     */
    private fun registerSocketReciver() {
        if (mRecevier != null) {
            activity1!!.unregisterReceiver(mRecevier)
        }
        mRecevier = SocketRecevier(this)
        // The filter accepts the same five actions that onReceive checks.
        val filter = IntentFilter()
        filter.addAction("loginSocket")
        filter.addAction("startCharge")
        filter.addAction("endCharge")
        filter.addAction("refresh")
        filter.addAction("socketDisconnect")
        activity1!!.registerReceiver(mRecevier, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mRecevier is non-null only if onActivityCreated ran, so a fragment destroyed before then
        // skips unregistering.
        if (mRecevier != null) {
            activity1!!.unregisterReceiver(mRecevier)
        }
    }
}
