/*
 * Lets the user pick a feedback category from a grid loaded from the server and submit a text
 * message. initView builds the three-column grid before asking for categories of type 3, so the
 * adapter exists when handler fills it from the reply. Tapping a cell marks it as the only
 * selected one and stores its id in category_id. Submit checks that a category and some text are
 * present, posts them with the user's token and uid, and on a 200 reply opens the feedback list
 * and closes this screen.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.os.Message
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.FeedbackTypeAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class AddFeedbackActivity : ProActivity() {

    var adapter: FeedbackTypeAdapter? = null
    var collectList = arrayListOf<MessageInfo>()

    /**
     * Zero means no category has been chosen and stops the submit.
     */
    var category_id=0
    var content=""

    override fun setContentView(): Int {
        return R.layout.act_add_feedback
    }

    override fun initView() {
        setStatusBar(R.color.app_bg)
        initAdapter()
        getType()

        titleBar!!.setTitle("意见反馈")
    }

    override fun initData() {
        findViewById<MediumEditView>(R.id.edit_content).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Shows the current character count after every edit, for example 3 after typing
                // "abc".
                findViewById<MediumTextView>(R.id.text_num).text=findViewById<MediumEditView>(R.id.edit_content).text!!.length.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                star: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                star: Int,
                before: Int,
                count: Int
            ) {

            }

        })
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            content=findViewById<MediumEditView>(R.id.edit_content).text.toString()
            if(category_id==0){
                showToastShort("请选择反馈类型")
                return@setOnClickListener
            }
            // Only an empty string is refused; content of spaces alone is posted.
            if(content==""){
                showToastShort("反馈内容不能为空")
                return@setOnClickListener
            }
            postAdd()
        }
    }

    //获取反馈类型列表
    private fun getType() {
        val json = JSONObject()
        json.put("type", 3)
        HttpUtil.getInstance().postJson(Config.GET_TYPE_URL, json.toString(), Config.GET_TYPE_CODE, "", handler)
        loadingDialog!!.show()
    }

    //发表反馈
    private fun postAdd() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("category_id", category_id)
        json.put("content", content)
        HttpUtil.getInstance().postJson(Config.FEEDBACK_ADD_URL, json.toString(), Config.FEEDBACK_ADD_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
        adapter = FeedbackTypeAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Exactly one entry ends with status 1. For example, tapping position 1 of three
                // entries leaves statuses 0, 1, 0 and category_id set to that entry's id, and the
                // full refresh redraws every cell.
                for (i in 0 until collectList.size) {
                    if (i == position) {
                        collectList[i].status = 1
                        category_id=collectList[i].id
                    } else collectList[i].status = 0
                }
                adapter!!.notifyDataSetChanged()
            }

            override fun onLongClick(position: Int) {
            }
        })
    }

    /**
     * Both replies are matched by their request code. msg.obj is cast to the response text, and
     * any other code is ignored.
     */
    override fun handler(msg: Message) {
        val data = msg.obj as String
        when (msg.what) {
            //发表反馈
            Config.FEEDBACK_ADD_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(data)
                // A reply with a code other than 200 leaves the screen open with the dialog
                // dismissed and no message shown.
                if (json.optInt("code") == 200) {
                    onIntent(FeedbackListActivity::class.java)
                    finish()
                }
            }
            //获取反馈类型列表
            Config.GET_TYPE_CODE -> {
                loadingDialog!!.dismiss()
                val json = JSONObject(data)
                if (json.optInt("code") == 200) {
                    val data = json.optString("data")
                    // The data array is parsed as a list of MessageInfo through a TypeToken,
                    // because a plain class literal cannot carry the generic element type. The
                    // parsed list then replaces the grid's contents.
                    val list: java.util.ArrayList<MessageInfo> = gson!!.fromJson(data, object : TypeToken<java.util.ArrayList<MessageInfo>>() {}.type)
                    adapter!!.updateDataClear(list)
                }
            }
        }
    }
}
