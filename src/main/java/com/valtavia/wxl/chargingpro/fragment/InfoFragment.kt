/*
 * Shows a paged, pull-to-refresh list of information entries that can be filtered by category, and
 * opens the search screen or an entry's detail screen, sending the user to login when no token is
 * stored. Every list request goes through loadDataListAction, which builds a JSON body from the
 * shared mPage and mCategoryId and posts it with handler as the callback. Replies come back to
 * handler and are told apart by request code. Refresh, a category choice and a return from a
 * detail screen each reset mPage to 1, while load-more increments it before asking. Categories are
 * fetched on demand, kept in mCategoryList and shown through one reused TypeDialog.
 */
package com.valtavia.wxl.chargingpro.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.info.SearchActivity
import com.valtavia.wxl.chargingpro.act.info.SearchDetailActivity
import com.valtavia.wxl.chargingpro.adapter.info.InfoAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProV4Fragment
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.utils.dialog.TypeDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.fragment_info.*
import org.json.JSONObject

class InfoFragment : ProV4Fragment() {

    /**
     * Categories shown by the dialog, with the all-categories entry first; it stays null until the
     * category selector is first tapped.
     */
    private var mCategoryList: ArrayList<MessageInfo>? = null
    private var mCategoryDialog: TypeDialog? = null
    /**
     * Current category filter, where 0 means no filter is sent.
     */
    var mCategoryId = 0
    /**
     * Page number sent with each list request, starting at 1; handler compares it with 1 to choose
     * between replacing and appending rows.
     */
    var mPage = 1

    var adapter: InfoAdapter? = null
    /**
     * The adapter is built on this list, and onItemClick indexes into it by position to find the
     * id of the tapped entry.
     */
    var collectList: ArrayList<InfoBean> = ArrayList()
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_info, container, false)
        // Lets loadData send its request only after the view exists.
        isPrepared = true
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initAdapter()

        linear_search.setOnClickListener {
            // An empty stored token is treated as logged out; the search and detail screens both
            // require a token.
            if (Share.getToken(activity1!!) == "") {
                gotoLogin()
            } else {
                val intent = Intent(activity1, SearchActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
        }

        refreshLayout.setOnRefreshListener {
            mPage = 1
            loadDataListAction()
        }

        refreshLayout.setOnLoadMoreListener {
            // The page is incremented before the request, and handler steps it back if the reply
            // code is not 200.
            mPage++
            loadDataListAction()

        }

        textChooseType.setOnClickListener {
            if (mCategoryList == null)
                mCategoryList = ArrayList()

            // An empty list means categories have not been fetched, so the request is sent
            // instead; handler fills the list and then opens the dialog.
            if (mCategoryList!!.size > 0) {
                showCategoryDialog()
            } else {
                loadCategoryListAction()
            }
        }

        loadData()

    }

    override fun loadData() {
        // Loads only once the view exists, since createView calls isPrepared = true, and only
        // while the fragment is visible.
        if (isPrepared && isVisable) {
            loadDataListAction()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 8888 is the request code used when a detail screen is opened from a list item, so
        // returning from it reloads the first page.
        if (requestCode == 8888) {
            mPage = 1
            loadDataListAction()
        }
    }

    private fun showCategoryDialog() {

        // The dialog is built once, on first use, and bound to mCategoryList; later calls only show
        // it again.
        if (mCategoryDialog == null) {
            mCategoryDialog = TypeDialog(requireActivity(), object : TypeDialog.OnClick {
                override fun click(title: String, id: Int) {
                    textChooseType.text = title
                    mCategoryId = id
                    mPage = 1
                    loadDataListAction()
                }
            })
            mCategoryDialog!!.show()
            mCategoryDialog!!.setTipsTitle("选择分类")
            mCategoryDialog!!.setDataList(mCategoryList!!)
        }

        mCategoryDialog!!.show()
    }

    private fun loadDataListAction() {
        val json = JSONObject()
        json.put("page", mPage)
        // Each request asks for 20 rows.
        json.put("num", 20)
        json.put("uid", Share.getUid(activity1!!))
        json.put("token", Share.getToken(activity1!!))

        // For example, picking a category with id 5 adds category_id 5 to the body, while picking
        // id 0 leaves the key out.
        if (mCategoryId != 0) {
            json.put("category_id", mCategoryId)
        }

        HttpUtil.getInstance()
            .postJson(Config.INFO_LIST_URL, json.toString(), Config.INFO_LIST_CODE, "", handler)
        // The loading dialog is dismissed in handler when the reply with the matching request code
        // arrives.
        loadingDialog!!.show()
    }

    private fun loadCategoryListAction() {

        val json = JSONObject()
        json.put("type", 4)

        HttpUtil.getInstance()
            .postJson(Config.GET_TYPE_URL, json.toString(), Config.GET_TYPE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(activity1)
        adapter = InfoAdapter(activity1!!, collectList)
        recyclerView.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                if (Share.getToken(context!!) == "") {
                    gotoLogin()
                } else {
                    val intent = Intent(activity1, SearchDetailActivity::class.java)
                    // The entry id is passed to the detail screen as a string extra.
                    intent.putExtra("id", collectList[position].id.toString())
                    startActivityForResult(intent, 8888)
                }
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    override fun handler(msg: Message) {
        // Each message body is cast to a String before its request code is checked.
        val s = msg.obj as String
        if (msg.what == Config.GET_TYPE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            val code = json.optInt("code")
            if (code == 200) {
                // mCategoryList is only created in the textChooseType click handler, and that handler
                // is the only place that sends the category request, so it is non-null when this
                // reply arrives.
                if (mCategoryList!!.size > 0)
                    mCategoryList!!.clear()

                // Entry with id 0 stands for all categories; choosing it sets mCategoryId to 0, which
                // leaves category_id out of the list request.
                val infoFirst = MessageInfo()
                infoFirst.title = "全部分类"
                infoFirst.id = 0
                mCategoryList!!.add(infoFirst)

                val array = json.optJSONArray("data")
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i)
                    val info = MessageInfo()
                    info.title = item.optString("name")
                    info.id = item.optInt("id")
                    mCategoryList!!.add(info)
                }
                showCategoryDialog()
            }
        } else if (msg.what == Config.INFO_LIST_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            val code = json.optInt("code")
            // Both the refresh and the load-more indicators are stopped, whichever one started the
            // request and whether or not it succeeded.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (code == 200) {
                val data = json.optString("data")
                // The data field is parsed as a JSON array of InfoBean.
                val list = gson!!.fromJson<ArrayList<InfoBean>>(
                    data,
                    object : TypeToken<ArrayList<InfoBean>>() {}.type
                )
                // An empty page stops further load-more pulls; on page 1 it also switches to the
                // empty-state view below.
                if (list.size == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }


                // On page 1, updateDataClear receives the rows and the list or the empty view is
                // chosen by row count; on any later page, such as mPage 3, updateData receives
                // them and the view visibility stays as it is.
                if (mPage == 1) {
                    adapter!!.updateDataClear(list)
                    if (list.size == 0) {
                        recyclerView.visibility = View.GONE
                        linear_no_data.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        linear_no_data.visibility = View.GONE
                    }
                } else {
                    adapter!!.updateData(list)
                }
            } else if (mPage > 1) {
                // A failed load-more leaves the page where it was, so the next one asks again.
                mPage--
            }
        }
    }
}
