/*
 * Shows one feedback thread, its opening message and its replies, and lets the user post a further
 * reply. The thread id comes from the "id" intent extra; getInfo posts it, and handler parses the
 * reply with gson into ChatInfo, fills the header views and hands the replies to the adapter. A
 * text watcher keeps the send button disabled while the input is empty, and a successful reply
 * clears the input and calls getInfo again so the new message appears.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.ChatAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.ChatInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import org.json.JSONObject

class FeedbackDetailActivity: ProActivity() {
    var adapter: ChatAdapter? = null
    /**
     * Read from the intent in initData, 0 when the extra is absent, and sent with both the detail
     * and the reply request.
     */
    var id=0
    /**
     * Captured from the input on click so sendMsg can post it.
     */
    var content=""

    var collectList= ArrayList<ChatInfo.ListDTO>()

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("反馈详情")
        findViewById<ImageView>(R.id.image_send).setImageResource(R.drawable.send_gray)
        findViewById<ImageView>(R.id.image_send).isEnabled=false
    }
    override fun initData() {
        initAdapter()
        id=intent.getIntExtra("id",0)
        getInfo()
        findViewById<MediumEditView>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Compares the whole text to the empty string, so whitespace alone enables the
                // button.
                if (findViewById<MediumEditView>(R.id.edit_content).text.toString()==""){
                    findViewById<ImageView>(R.id.image_send).setImageResource(R.drawable.send_gray)
                    findViewById<ImageView>(R.id.image_send).isEnabled = false
                }else{
                    findViewById<ImageView>(R.id.image_send).setImageResource(R.drawable.send_green)
                    findViewById<ImageView>(R.id.image_send).isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun getInfo(){
        val params= JSONObject()
        params.put("token",Share.getToken(this))
        params.put("uid",Share.getUid(this))
        params.put("id",id)
        HttpUtil.getInstance().postJson(Config.FEEDBACK_DETAIL_URL,params.toString(),Config.FEEDBACK_DETAIL_CODE,"",handler)
        loadingDialog!!.show()
    }
    private fun sendMsg(){
        val params=JSONObject()
        params.put("token",Share.getToken(this))
        params.put("uid",Share.getUid(this))
        params.put("id",id)
        params.put("content",content)
        HttpUtil.getInstance().postJson(Config.FEEDBACK_REPLY_URL,params.toString(),Config.FEEDBACK_REPLY_CODE,"",handler)
        loadingDialog!!.show()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_send).setOnClickListener {
            content=findViewById<MediumEditView>(R.id.edit_content).text.toString()
            // An empty input shows a toast instead of posting.
            if (content==""){
                showToastShort("回复内容不能为空")
                return@setOnClickListener
            }
            sendMsg()
        }
    }
    private fun initAdapter() {
        // Nested scrolling is turned off so the page's NestedScrollView does the scrolling, which
        // handler moves to the bottom after each load.
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled=false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode=false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ChatAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    override fun handler(msg: Message) {
        // Both branches close the loading dialog before checking the code; a code other than 200
        // leaves the screen unchanged.
        val strJson=msg.obj as String
        if (msg.what==Config.FEEDBACK_REPLY_CODE){
            loadingDialog!!.dismiss()
            val obj=JSONObject(strJson)
            if (obj.optInt("code")==200){
                // Clearing the input fires the text watcher, which disables the send button again;
                // getInfo then reloads the whole thread.
                findViewById<MediumEditView>(R.id.edit_content).setText("")
                getInfo()
            }
        }
        else if (msg.what==Config.FEEDBACK_DETAIL_CODE){
            loadingDialog!!.dismiss()
            val obj=JSONObject(strJson)
            if (obj.optInt("code")==200){
                val data=obj.optString("data")
                val bean=gson!!.fromJson(data,ChatInfo::class.java)
                findViewById<MediumTextView>(R.id.text_time).setText(bean.info.create_time)
                findViewById<MediumTextView>(R.id.text_content).setText(bean.info.content)
                // A null or empty head_icon shows the default_head drawable instead of loading an
                // image.
                if (bean.info.head_icon!=null && bean.info.head_icon.length>0){
                    ImageUtil.getInstance().loadImage(this,findViewById<BGAImageView>(R.id.image_head),bean.info.head_icon)
                }else{
                    findViewById<BGAImageView>(R.id.image_head).setImageResource(R.drawable.default_head)
                }

                val list=bean.list
                // Each detail load fetches the full thread, so its list goes to updateDataClear
                // rather than being added to.
                adapter!!.updateDataClear(list)
                // Posted so the scroll runs after the new items are laid out, leaving the latest
                // reply in view.
                findViewById<NestedScrollView>(R.id.nestedScrollView).post {
                    findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(NestedScrollView.FOCUS_DOWN)
                }
            }
        }
    }
    override fun setContentView(): Int {
        return R.layout.act_feedback_detail
    }
}
