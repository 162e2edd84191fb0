/*
 * Lists the user's coupons under three tabs, loads them page by page and can show an explanation
 * page in a dialog. Tab clicks go through checkView, which restyles the tabs, stores the tab
 * number in status, resets mPage to 1 and requests that page. Pull to refresh and load more reuse
 * status and only change mPage before requesting again. Both requests post through HttpUtil with a
 * request code, and handler uses msg.what to tell the list reply from the explanation reply.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.UserCouponAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.dialog.TipsWebViewDialog
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONArray
import org.json.JSONObject

class CouponActivity: ProActivity() {
    var adapter: UserCouponAdapter? = null
    /**
     * Holds the tab number last passed to checkView and is sent as "status" with every list
     * request; the listeners map linear_use to 1, linear_no_use to 2 and linear_guoqi to 3.
     */
    var status=0  //1,未使用，2已使用，3已过期
    /**
     * One-based page number; checkView and refresh reset it to 1, load more adds one, and handler
     * reads it to choose between replacing and extending the list.
     */
    var mPage=1

    /**
     * Handed to UserCouponAdapter once at creation; this class never writes to it afterwards, and
     * replies reach the adapter through updateDataClear and updateData.
     */
    var collectList= ArrayList<JSONObject>()

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("优惠券")
        checkView(1)
    }
    override fun initData() {
        initAdapter()
    }
    override fun initListener() {
        findViewById<LinearLayout>(R.id.linear_use).setOnClickListener {
            checkView(1)
        }
        findViewById<LinearLayout>(R.id.linear_no_use).setOnClickListener {
            checkView(2)
        }
        findViewById<LinearLayout>(R.id.linear_guoqi).setOnClickListener {
            checkView(3)
        }
        findViewById<MediumTextView>(R.id.text_explain).setOnClickListener {
            loadCouponExplainAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPage=1
            loadCouponListAction()
        }
        // mPage is advanced before the request, so the first load more after page 1 asks for page
        // 2.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            mPage++
            loadCouponListAction()
        }
    }

    /**
     * All three tabs are reset to the gray medium style with hidden indicators, then only the one
     * matching type is made dark and bold with its indicator shown; any other type leaves all
     * unselected but still becomes status and triggers a page-1 load.
     */
    fun checkView(type : Int){
        findViewById<TextView>(R.id.text_use).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_use).setTypeface(Typeface.createFromAsset(assets, "fonts/medium.TTF"))
        findViewById<ImageView>(R.id.image_use).visibility=View.INVISIBLE
        findViewById<TextView>(R.id.text_no_use).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_no_use).setTypeface(Typeface.createFromAsset(assets, "fonts/medium.TTF"))
        findViewById<ImageView>(R.id.image_no_use).visibility=View.INVISIBLE
        findViewById<TextView>(R.id.text_guoqi).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_guoqi).setTypeface(Typeface.createFromAsset(assets, "fonts/medium.TTF"))
        findViewById<ImageView>(R.id.image_guoqi).visibility=View.INVISIBLE

        when(type){
            1->{
                findViewById<TextView>(R.id.text_use).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_use).setTypeface(Typeface.createFromAsset(assets, "fonts/bold.TTF"))
                findViewById<ImageView>(R.id.image_use).visibility=View.VISIBLE
            }
            2->{
                findViewById<TextView>(R.id.text_no_use).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_no_use).setTypeface(Typeface.createFromAsset(assets, "fonts/bold.TTF"))
                findViewById<ImageView>(R.id.image_no_use).visibility=View.VISIBLE
            }
            3->{
                findViewById<TextView>(R.id.text_guoqi).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_guoqi).setTypeface(Typeface.createFromAsset(assets, "fonts/bold.TTF"))
                findViewById<ImageView>(R.id.image_guoqi).visibility=View.VISIBLE
            }
        }
        status=type
        mPage=1
        loadCouponListAction()
    }

    /**
     * Asks for 20 coupons of the current status and page; the loading dialog shown here is
     * dismissed in handler's COUPON_LIST_CODE branch.
     */
    private fun loadCouponListAction(){
        val params=JSONObject()
        params.put("token", Share.getToken(this))
        params.put("uid", Share.getUid(this))
        params.put("page", mPage)
        params.put("num", 20)
        params.put("status", status)
        HttpUtil.getInstance().postJson(Config.COUPON_LIST_URL,params.toString(),Config.COUPON_LIST_CODE,"",handler)
        loadingDialog!!.show()
    }
    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = UserCouponAdapter(this, collectList) {

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * The dialog is shown first and only then given its text, title and confirm label; its click
     * callback does nothing.
     */
    private fun showCouponExplainDialog(content:String) {
        val mClickDialog = TipsWebViewDialog(this, object : TipsWebViewDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        mClickDialog.show()
        mClickDialog.setTips(content)
        mClickDialog.setTitle("优惠券说明", Color.parseColor("#000000"))
        mClickDialog.setConfirmText("我知道了", Color.parseColor("#131313"))
    }

    /**
     * Sends only the fixed type 5, with no token or uid; the reply is handled under GET_PAGE_CODE.
     */
    private fun loadCouponExplainAction(){
        val params=JSONObject()
        params.put("type", 5)
        HttpUtil.getInstance().postJson(Config.GET_PAGE_URL, params.toString(), Config.GET_PAGE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val strJson=msg.obj as String
        if (msg.what==Config.COUPON_LIST_CODE) {
            // The loading dialog and both refresh indicators are closed before the code check, so
            // a non-200 reply also ends them but leaves the list unchanged.
            loadingDialog!!.dismiss()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            val obj = JSONObject(strJson)
            if (obj.optInt("code") == 200) {
                var list=ArrayList<JSONObject>()
                // A missing or non-array data field counts as an empty page.
                val array=obj.optJSONArray("data") ?: JSONArray()
                for (i in 0 until array.length()){
                    val bean=array.optJSONObject(i)
                    // The price is rewritten in place through formatToFiveDecimals before the
                    // adapter receives it.
                    bean.put("discount_price",formatToFiveDecimals(bean.optString("discount_price")))
                    list.add(bean)
                }
                // An empty page on any page number stops further load more; for example, page 3
                // returning 0 items ends paging and still passes the empty list to updateData.
                if (list.size==0){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
                if (mPage==1){
                    // Only page 1 switches between the no-data view and the list; an empty later
                    // page leaves the shown items in place.
                    if (list.size==0){
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                        adapter!!.updateDataClear(list)
                    }
                }else{
                    adapter!!.updateData(list)
                }
            }
        }
        else if (msg.what==Config.GET_PAGE_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(strJson)
            val code = obj.optInt("code")
            if (code == 200) {
                // A missing data object or a non-200 code closes the loading dialog and shows
                // nothing.
                val data=obj.optJSONObject("data")
                if (data!=null){
                    val content=data.optString("content")
                    showCouponExplainDialog(content)
                }
            }
        }
    }
    override fun setContentView(): Int {
        return R.layout.act_coupon
    }
}
