/*
 * Shows news items whose title matches a search keyword, loaded from the server 20 at a time and
 * shown in a list where tapping an item opens its detail screen. initData fills the search box
 * from the launching intent, builds the adapter and fires the first request. The refresh,
 * load-more, clear and search handlers change the shared page and keywords fields and then call
 * getInfo. The response comes back through handler, which replaces the list on page 1 and appends
 * to it on later pages.
 */
package com.valtavia.wxl.chargingpro.act.info

import android.content.Intent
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
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.info.InfoAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class SearchInfoListActivity : ProActivity() {
    var adapter: InfoAdapter? = null
    var keywords = ""
    /**
     * Handed to the adapter, and the item click handler reads ids from it by adapter position.
     */
    var collectList = ArrayList<InfoBean>()
    /**
     * One-based page counter, and it is also the replace-or-append switch in handler: 1 replaces
     * the list, and any higher value appends to it.
     */
    var page = 1
    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("搜索资讯")
    }

    override fun initData() {
        // Read once at start. The field is only updated again by the search action and emptied by
        // the clear handler, not by the refresh or load-more handlers.
        keywords = intent.getStringExtra("keywords").toString()
        findViewById<MediumEditView>(R.id.edit_search).setText(keywords)
        if (findViewById<MediumEditView>(R.id.edit_search).text.toString().equals("")) {
            findViewById<ImageView>(R.id.imageClear).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imageClear).visibility = View.VISIBLE
        }
        // Must run before getInfo, because the response handler dereferences adapter with !!.
        initAdapter()
        getInfo()
        // Keeps the clear icon in step with the box on every edit, the same check done once above
        // for the initial text.
        findViewById<MediumEditView>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (findViewById<MediumEditView>(R.id.edit_search).text.toString().equals("")) {
                    findViewById<ImageView>(R.id.imageClear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.imageClear).visibility = View.VISIBLE
                }
            }

        })
    }

    override fun initListener() {
        // Pull-to-refresh reuses the stored keywords field, not whatever is currently typed in the
        // box.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            getInfo()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // For example, after page 2 has loaded, this asks for page 3. On failure handler steps
            // the counter back to 2.
            page++
            getInfo()
        }
        findViewById<ImageView>(R.id.imageClear).setOnClickListener {
            // Emptying the box also triggers the watcher above, which hides this icon.
            findViewById<MediumEditView>(R.id.edit_search).setText("")
            keywords = ""
            page = 1
            // Sends page 1 with an empty title, which replaces the list with that result.
            getInfo()
        }
        findViewById<MediumEditView>(R.id.edit_search).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //搜索功能
                // An empty term never reaches the server, so keywords, page and list stay as they
                // were.
                if (findViewById<MediumEditView>(R.id.edit_search).text.toString().length > 0) {
                    keywords = findViewById<MediumEditView>(R.id.edit_search).text.toString()
                    page = 1
                    getInfo()
                } else {
                    showToastShort("请输入资讯关键字")
                }
                // Returning true consumes the search key so the IME does not handle it further.
                return@setOnEditorActionListener true
            }

            // For other actions the event is consumed only when it is IME_ACTION_DONE.
            actionId == EditorInfo.IME_ACTION_DONE
        }

    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        adapter = InfoAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@SearchInfoListActivity, SearchDetailActivity::class.java)
                intent.putExtra("id", collectList[position].id.toString())
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }

        })
    }

    /**
     * Builds the request from the current page and keywords fields with a page size of 20, and
     * posts it tagged INFO_LIST_CODE so the reply is routed to the matching branch of handler.
     */
    private fun getInfo() {
        val jsonObject = JSONObject().apply {
            put("token", Share.getToken(this@SearchInfoListActivity))
            put(
                "uid", Share.getUid(this@SearchInfoListActivity)
            )
            put("page", page)
            put("num", 20)
            put("title", keywords)
        }
        HttpUtil.getInstance().postJson(
            Config.INFO_LIST_URL,
            jsonObject.toString(), Config.INFO_LIST_CODE, "",
            handler
        )
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.INFO_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(result)
                val code = json.optInt("code")
                // Both indicators are stopped before the code check, so a failed reply still ends
                // the refresh or load-more spinner.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (code == 200) {
                    val dataJson = json.optString("data")
                    val list = gson!!.fromJson<ArrayList<InfoBean>>(
                        dataJson,
                        object : TypeToken<ArrayList<InfoBean?>?>() {}.type
                    )
                    // Stamps each bean with the keyword the request used.
                    for (i in list.indices){
                        list[i].keywords=keywords
                    }
                    // Only a first page can switch between the list and the no-data view. An empty
                    // later page appends nothing and leaves the view as it is.
                    if (page==1){
                        adapter!!.updateDataClear(list)
                        if (list.size==0){
                            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                        }else{
                            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                            findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                        }
                    }else{
                        adapter!!.updateData(list)
                    }

                } else if (page > 1) {
                    // A failed load-more leaves the page where it was, so the next one asks again.
                    page--
                }
            }

            else -> {

            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.act_search_list

    }
}
