/*
 * Shows a paged list of score records fetched from the server in a refreshable RecyclerView.
 * initData first builds the adapter over collectList and then requests page 1. Pull-to-refresh
 * resets page to 1, and load-more increments it, before each calls getInfo. getInfo posts the
 * token, uid, page and a page size of 20, and the reply arrives in handler under
 * SCORE_RECORD_LIST_CODE. On page 1 the reply replaces the rows; on later pages it appends to
 * them. RecordAdapter turns each JSON record into a row showing its remark, time, signed score and
 * a title chosen by type.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Context
import android.graphics.Color
import android.os.Message
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_bill.*
import org.json.JSONObject

class IntegerListActivity : ProActivity() {
    override fun setContentView(): Int  = R.layout.act_bill
    var adapter: RecordAdapter? =null
    /**
     * The page number starts at 1, and handler uses page == 1 to choose between replacing the rows
     * and appending to them.
     */
    var page:Int =1
    /**
     * This list is handed to RecordAdapter once in initAdapter; after that, handler changes the
     * rows only through the adapter's update methods.
     */
    var collectList = kotlin.collections.ArrayList<JSONObject>()
    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("积分明细")
    }

    override fun initData() {
        initAdapter()
        getInfo()
    }

    override fun initListener() {
        refreshLayout.setOnRefreshListener {
            page =1
            getInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request, so the next getInfo sends the new number;
            // for example, 1 becomes 2.
            page++
            getInfo()
        }
    }
    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecordAdapter(this@IntegerListActivity, collectList)
        recyclerView.adapter = adapter
        adapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {
            }

        })
    }
    /**
     * Each call asks for 20 records of the current page, and the loading dialog opened here is
     * dismissed in handler when the matching reply code arrives.
     */
    private fun getInfo() {
        var json = JSONObject()
        json.put("token", Share.getToken(this@IntegerListActivity))
        json.put("uid", Share.getUid(this@IntegerListActivity))
        json.put("page",page)
        json.put("num",20)
        HttpUtil.getInstance().postJson(
            Config.SCORE_RECORD_LIST_URL,
            json.toString(),
            Config.SCORE_RECORD_LIST_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val string = msg.obj as String
        if (msg.what ==Config.SCORE_RECORD_LIST_CODE) {
            loadingDialog!!.dismiss()
            var jsonObject = JSONObject(string)
            var code = jsonObject.optInt("code")
            // Both the refresh and the load-more indicators are stopped before the code is
            // checked, so they also end on a non-200 reply.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (code == 200) {
                val data = jsonObject.optJSONArray("data")
                var list = kotlin.collections.ArrayList<JSONObject>()
                for (ls in 0 until data.length()) {
                    list.add(data.optJSONObject(ls))
                }
                // An empty page stops further load-more; for example, if page 4 returns 0 records,
                // the footer reports that there is no more data.
                if (list.size == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 clears the old rows, so a refresh shows only fresh data. An empty first
                // page hides the list and shows the no-data view instead.
                if (page == 1){
                    adapter!!.updateDataClear(list)
                    if (list.size == 0){
                        recyclerView.visibility = View.GONE
                        linear_no_data.visibility = View.VISIBLE
                    }else{
                        recyclerView.visibility = View.VISIBLE
                        linear_no_data.visibility = View.GONE
                    }
                }else{
                    adapter!!.updateData(list)
                }
            }
        }
    }
    /**
     * The adapter binds JSON score records to item_bill rows through the flexView holder.
     */
    class RecordAdapter(context: Context, list: ArrayList<JSONObject>) : ProBaseAdapter<JSONObject>(context, list) {
        inner class flexView(view: View) :RecyclerView.ViewHolder(view){
            val text_price = view.findViewById<BoldTextView>(R.id.text_price)
            val text_title = view.findViewById<BoldTextView>(R.id.text_title)
            val text_content = view.findViewById<MediumTextView>(R.id.text_content)
            val text_time = view.findViewById<MediumTextView>(R.id.text_time)
        }

        override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view =inflater.inflate(R.layout.item_bill,parent,false)
            return flexView(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
            var view = holder as flexView
            var json = list[pos]
            view.text_content.text = json.optString("remark")
            view.text_time.text = json.optString("create_time")
            // Every row is shown as a gain, with "+" prefixed to the raw score string and one
            // fixed green colour.
            view.text_price.text = "+"+json.optString("score")
            view.text_price.setTextColor(Color.parseColor("#03AC4C"))
            // Only types 1 and 2 have a title here; any other type clears the recycled row's.
            when(json.optInt("type")){
                1->{
                    view.text_title.text = "充值积分"
                }
                2->{
                    view.text_title.text = "充电积分"
                }
                else->{
                    view.text_title.text = ""
                }

            }
        }

        override fun onUpdateHolder(
            holder: RecyclerView.ViewHolder,
            pos: Int,
            payloads: MutableList<Any>
        ) {
            var view = holder as flexView
            var json = list[pos]
        }

    }

}
