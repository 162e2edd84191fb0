/*
 * Shows one news item with its comments, and lets the user like or collect the item, like a
 * comment and post a new comment. Every request goes through HttpUtil.postJson with a request code
 * and the shared handler, and the reply comes back into handler(msg): msg.what picks the branch
 * and msg.obj holds the response JSON text. The fields type, other_id and position are set before
 * postStatus and read again when its reply arrives, so the reply is applied to whatever they hold
 * at that moment. The page field is shared by the detail and comment requests: refresh and a
 * posted comment reset it to 1, while load-more advances it.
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
import com.valtavia.wxl.chargingpro.utils.dialog.CommentDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.StringUtils
import kotlinx.android.synthetic.main.act_info_detail.*
import org.json.JSONObject

class SearchDetailActivity : ProActivity() {

    /**
     * Item id from the launching intent, sent as "id" and "information_id", and turned into an Int
     * with toInt() when it becomes other_id.
     */
    var id = ""
    /**
     * Backing list handed to the adapter; the comment-like reply indexes it by position.
     */
    var commentList = ArrayList<InfoBean.CommentListDTO>()
    var adapter: InfoCommentAdapter? = null
    /**
     * Comment page number, starting at 1; it is also sent with the detail request.
     */
    var page = 1
    //1-评论点赞 2-资讯点赞 3-资讯收藏
    var type = 0
    /**
     * Target of postStatus: the item id for types 2 and 3, a comment id for type 1.
     */
    var other_id = 0
    /**
     * 0 or 1, taken from each detail reply and flipped locally after each successful collect
     * toggle.
     */
    var is_collection = 0
    var is_fabulous = 0
    /**
     * Adapter row of the comment being liked, taken from the clicked view's tag.
     */
    var position = 0
    /**
     * Assigned only when a detail reply with code 200 is parsed.
     */
    lateinit var infoBean: InfoBean

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("资讯详情")

    }

    override fun setContentView(): Int {
        return R.layout.act_info_detail
    }

    override fun initData() {
        id = "${intent.getStringExtra("id")}"

        // The adapter must exist before the comment reply calls updateDataClear or updateData on
        // it.
        initAdapter()
        getInfo()
        getComment()
    }

    override fun initListener() {
        // Pull-to-refresh reloads both the detail and the first comment page.
        refreshLayout.setOnRefreshListener {
            page = 1
            getInfo()
            getComment()
        }

        relative_comment.setOnClickListener {
            val location = IntArray(2)
            // Screen y of the comment header; scrollByDistance subtracts the scroll view's own top
            // to get the offset.
            textCommentNum.getLocationOnScreen(location)
            scrollByDistance(location[1])
        }

        // Load-more advances page and fetches only comments; the reply appends them.
        refreshLayout.setOnLoadMoreListener {
            page++
            getComment()
        }

        linearCollection.setOnClickListener {
            // Collect and like on the item post to the same status endpoint; type tells both the
            // server and the handler which flag is meant.
            type = 3
            other_id = id.toInt()
            postStatus()
        }
        linear_like.setOnClickListener {
            type = 2
            other_id = id.toInt()
            postStatus()
        }
        textComment.setOnClickListener {
            CommentDialog(this@SearchDetailActivity, object : CommentDialog.OnClick {
                override fun click(content: String) {
                    onHideSoftInput(textComment)
                    // The dialog passes back the typed text, which is posted as a comment_type 2
                    // comment on this item.
                    addCommentAction(content)
                }
            }).show()


        }
    }


    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this@SearchDetailActivity)
        adapter =
            InfoCommentAdapter(this@SearchDetailActivity, commentList, View.OnClickListener {
                // Only clicks on a row's like view are handled; the tag carries the row index as
                // text.
                when (it.id) {
                    R.id.linear_like -> {
                        position = it.tag.toString().toInt()
                        other_id = commentList[position].id
                        type = 1
                        postStatus()
                    }
                }

            })

        recyclerView.adapter = adapter

    }

    private fun getInfo() {
        val map = JSONObject()
        map.run {
            put("token", Share.getToken(this@SearchDetailActivity))
            put("uid", Share.getUid(this@SearchDetailActivity))
            // The detail request sends the same page and num fields as the comment request.
            put("page", page)
            put("num", 20)
            put("id", id)
        }
        HttpUtil.getInstance().postJson(
            Config.INFO_DETAIL_URL,
            map.toString(),
            Config.INFO_DETAIL_CODE, "",
            handler
        )
        // Each request shows loadingDialog, and the matching handler branch dismisses it.
        loadingDialog!!.show()
    }

    /**
     * The request carries only type and other_id, not the new value, so the handler flips the
     * local flag itself on code 200.
     */
    private fun postStatus() {
        val map = JSONObject()
        map.run {
            put("token", Share.getToken(this@SearchDetailActivity))
            put("uid", Share.getUid(this@SearchDetailActivity))
            put("type", type)
            put("other_id", other_id)
        }
        HttpUtil.getInstance()
            .postJson(Config.SET_STATUS_URL, map.toString(), Config.SET_STATUS_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Posts a comment; on success the handler reloads both the detail and the first comment page.
     */
    fun addCommentAction(content:String) {
        val map = JSONObject()
        map.run {
            put("token", Share.getToken(this@SearchDetailActivity))
            put("uid", Share.getUid(this@SearchDetailActivity))
            put("content", content)
            put("information_id", id)
            put("comment_type", 2)
        }
        HttpUtil.getInstance().postJson(
            Config.SEND_COMMENT_URL,
            map.toString(),
            Config.SEND_COMMENT_CODE, "",
            handler
        )
        loadingDialog!!.show()
    }


    /**
     * Fetches 20 comments for the current page; the reply either replaces or appends rows,
     * depending on page.
     */
    private fun getComment() {
        val map = JSONObject()
        map.run {
            put("token", Share.getToken(this@SearchDetailActivity))
            put("uid", Share.getUid(this@SearchDetailActivity))
            put("page", page)
            put("num", 20)
            put("information_id", id)
            put("comment_type", 2)
        }
        HttpUtil.getInstance().postJson(
            Config.COMMENT_LIST_URL,
            map.toString(),
            Config.COMMENT_LIST_CODE, "",
            handler
        )
        loadingDialog!!.show()
    }

    /**
     * Every branch parses obj as JSON and acts only on code 200; on any other code it only
     * dismisses the dialog and, for detail and list, stops the refresh animations.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.SET_STATUS_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // type 3 flips the collect flag, type 2 the item like, and any other value the
                    // like of the comment at position.
                    if (type == 3) {
                        if (is_collection == 0) {
                            is_collection = 1
                            image_collection.setImageResource(R.drawable.collection_yes)
                        } else {
                            is_collection = 0
                            image_collection.setImageResource(R.drawable.collection_not)
                        }
                    } else if (type == 2) {
                        if (is_fabulous == 0) {
                            is_fabulous = 1
                            image_like.setImageResource(R.drawable.like_yes)

                        } else {
                            is_fabulous = 0
                            image_like.setImageResource(R.drawable.like_not)
                        }
                    } else {
                        // Example: a row with is_fabulous 0 and fabulous_num 5 becomes 1 and 6,
                        // and a second successful toggle returns it to 0 and 5; the "notify"
                        // payload is passed on to the adapter's bind.
                        if (commentList[position].is_fabulous == 0) {
                            commentList[position].is_fabulous = 1
                            commentList[position].fabulous_num += 1
                        } else {
                            commentList[position].is_fabulous = 0
                            commentList[position].fabulous_num -= 1
                        }
                        adapter!!.notifyItemChanged(position, "notify")


                    }
                }
            }


            Config.INFO_DETAIL_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                val code = jsonObject.optInt("code")
                // Both detail and list replies stop the refresh and load-more animations, because
                // either request can end a refresh.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (code == 200) {

                    val data = jsonObject.optString("data")
                    infoBean = gson!!.fromJson(data, InfoBean::class.java)

                    textCommentNum.text = "评论 (" + infoBean.comment_num + ")"
                    // The badge shows only when there are comments; with 0 comments it is hidden.
                    if (infoBean.comment_num>0){
                        textCommentNum1.visibility = View.VISIBLE
                    }else{
                        textCommentNum1.visibility = View.GONE
                    }

                  // Server flags reset the local toggles and icons, so they match again after each
                  // reload.
                  is_collection = infoBean.is_collection
                    if (is_collection == 0) {
                        image_collection.setImageResource(R.drawable.collection_not)
                    } else {
                        image_collection.setImageResource(R.drawable.collection_yes)
                    }
                    is_fabulous = infoBean.is_fabulous
                    if (is_fabulous == 0) {
                        image_like.setImageResource(R.drawable.like_not)
                    } else {
                        image_like.setImageResource(R.drawable.like_yes)
                    }


                  textCommentNum1.text =  infoBean.comment_num.toString()
                    textTitle.text = infoBean.title
                    textTime.text = infoBean.create_time
                    textType.text = infoBean.category_name
                    // The body HTML goes through StringUtils.getHtmlData and is loaded into the
                    // WebView with no base URL.
                    text_content.loadDataWithBaseURL(
                        null,
                        StringUtils.getHtmlData(infoBean.content),
                        "text/html",
                        "utf-8",
                        null
                    )

                }
            }
            Config.COMMENT_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                val code = jsonObject.optInt("code")
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (code == 200) {
                    val data = jsonObject.optString("data")
                    val comments = gson!!.fromJson<ArrayList<InfoBean.CommentListDTO>>(
                        data,
                        object :
                            TypeToken<ArrayList<InfoBean.CommentListDTO>>() {}.type
                    )

                    // An empty page stops further load-more; on page 1 it also swaps the list for
                    // linear_no_data.
                    if (comments.size == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    // Page 1 replaces all rows; later pages are appended.
                    if (page == 1) {
                        adapter!!.updateDataClear(comments)
                        if (comments.size == 0) {
                            recyclerView.visibility = View.GONE
                            linear_no_data.visibility = View.VISIBLE
                        } else {
                            recyclerView.visibility = View.VISIBLE
                            linear_no_data.visibility = View.GONE
                        }
                        // The refresh layout becomes visible after the first comment page arrives.
                        refreshLayout.visibility=View.VISIBLE
                    } else
                        adapter!!.updateData(comments)
                }
            }
            Config.SEND_COMMENT_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(obj)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // After a post, the detail is reloaded for the new count and the comments from
                    // page 1, so the new comment appears.
                    getInfo()
                    page=1
                    getComment()
                }
            }
        }
    }
    /**
     * Cached screen top of nestedScrollView; 0 means it has not been measured yet.
     */
    private var nestedScrollViewTop = 0

    fun scrollByDistance(dy:Int) {
        // Measured once, on first use, then reused.
        if (nestedScrollViewTop == 0){
            val location = IntArray(2)
            nestedScrollView.getLocationOnScreen(location)
            nestedScrollViewTop = location[1]
        }
       // Example: header at screen y 1400 and scroll view top at 200 gives a scroll of 1200 px.
       val distance = dy - nestedScrollViewTop

        // 平滑滚动
        nestedScrollView.fling(distance)
        nestedScrollView.smoothScrollBy(0, distance)
    }
}
