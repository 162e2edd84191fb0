/*
 * Lists the comments of one item page by page, with pull-to-refresh, load-more and a like toggle
 * per comment. getComment and postStatus each post JSON and show the loading dialog, and handler
 * tells the replies apart by msg.what. The fields page and position are shared state: a gesture or
 * click sets them before a request, and handler reads them again when the reply arrives to decide
 * where the result goes.
 */
package com.valtavia.wxl.chargingpro.act.info

import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.info.InfoCommentAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.InfoBean
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_list_base.*
import org.json.JSONObject

class InfoCommentActivity :  ProActivity() {
    var adapter: InfoCommentAdapter?=null
    var position:Int=0
    var other_id:Int=0
    var type:Int=0
    var id : String= ""
    var comment_type : Int= 0
    /**
     * Backing list handed to the adapter; the like toggle changes its entries in place.
     */
    var collectList: ArrayList<InfoBean.CommentListDTO> = ArrayList()
    /**
     * One-based page sent with each list request; page 1 means the reply replaces the list.
     */
    var page: Int = 1
    override fun setContentView(): Int {
        return R.layout.act_list_base
    }
    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("全部评论")

    }

    override fun initData() {

        id = intent.getStringExtra("id").toString()
        comment_type = intent.getIntExtra("comment_type",0)
        initAdapter()

        getComment()
    }

    override fun initListener() {

        refreshLayout.setOnRefreshListener { refreshLayout->
            page = 1;
            getComment()

        }
        refreshLayout.setOnLoadMoreListener { refreshLayout->
            page += 1;
            getComment()
        }

    }

    private fun initAdapter() {
        recyclerView.setLayoutManager(LinearLayoutManager(this))

        adapter = InfoCommentAdapter(this,collectList){ view ->
            when (view.id) {
                R.id.linear_like -> {
                    // The clicked view's tag is read as the row index and kept so handler can
                    // update the same row when the reply comes back.
                    position = view.tag.toString().toInt()
                    other_id = collectList[position].id
                    type = 1
                    postStatus()
                }
            }
        }

        recyclerView.setAdapter(adapter)
    }


    private fun getComment() {
        val jb = JSONObject()
        jb.put("token", Share.getToken(this))
        jb.put("uid", Share.getUid(this))
        jb.put("page",page)
        jb.put("num",20)
        // comment_type 2 sends the id as information_id; any other value, including the default 0,
        // sends it as power_id.
        if(comment_type==2){
            jb.put("information_id",id)
        }
        else{
            jb.put("power_id",id)
        }
        jb.put("comment_type",comment_type)
        HttpUtil.getInstance().postJson(Config.COMMENT_LIST_URL, jb.toString(), Config.COMMENT_LIST_CODE, "", handler);
        loadingDialog!!.show()
    }
    private fun postStatus() {
        val jb = JSONObject()
        jb.put("token", Share.getToken(this))
        jb.put("uid", Share.getUid(this))

        jb.put("type", type)//1是评论点赞
        jb.put("other_id", other_id)

        HttpUtil.getInstance().postJson(Config.SET_STATUS_URL, jb.toString(), Config.SET_STATUS_CODE, "", handler);
        loadingDialog!!.show()
    }
    override fun handler(msg: Message) {
        val result = msg.obj as String
        if(msg.what == Config.SET_STATUS_CODE){
            loadingDialog!!.dismiss()
            val jb = JSONObject(result)
            val code = jb.optInt("code")
            if(code == 200){
                // Flipped locally only after a 200 reply: an unliked comment with 4 likes becomes
                // liked with 5, and back again.
                if(collectList[position].is_fabulous == 0){
                    collectList[position].is_fabulous = 1
                    collectList[position].fabulous_num++
                }
                else{
                    collectList[position].is_fabulous = 0
                    collectList[position].fabulous_num--
                }
                // The "notify" payload reaches the adapter's payload bind, allowing a partial
                // rebind of the row.
                adapter!!.notifyItemChanged(position,"notify")

            }


        }
        else if(msg.what == Config.COMMENT_LIST_CODE){
            loadingDialog!!.dismiss()
            val jb = JSONObject(result)
            val code = jb.optInt("code")
            // Both finish calls run whatever the code, so the refresh or load-more indicator stops
            // even on failure.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if(code == 200){
                val data = jb.optString("data")
                var comments: ArrayList<InfoBean.CommentListDTO> = gson!!.fromJson(data,  object : TypeToken<ArrayList<InfoBean.CommentListDTO>>() {}.type)
                if(page == 1){
                    adapter!!.updateDataClear(comments)
                    // Only a first page can switch to the no-data view; an empty later page leaves
                    // the visible list as it was shown.
                    if(comments.size == 0){
                        recyclerView.visibility = View.GONE
                        linear_no_data.visibility = View.VISIBLE
                    }
                    else{
                        recyclerView.visibility = View.VISIBLE
                        linear_no_data.visibility = View.GONE
                    }
                    refreshLayout.visibility = View.VISIBLE
                }
                else{
                    adapter!!.updateData(comments)
                }
            }

        }
    }
}
