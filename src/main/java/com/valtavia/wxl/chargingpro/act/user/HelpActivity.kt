/*
 * Shows help articles grouped by category, with a horizontal strip of categories above a vertical
 * list of articles, plus service hours and buttons for calling support and reaching the feedback
 * screens. initData reads service_time, day_off and kefu_mobile from the starting intent, builds
 * both adapters and calls getType. Its reply marks the first category selected, stores that
 * category's id in category_id and calls getList, whose reply fills the article list. Tapping a
 * category moves the selection there and reloads its articles, while tapping an article toggles
 * its status. Both requests answer through handler and are told apart by msg.what.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.HelpAdapter
import com.valtavia.wxl.chargingpro.adapter.user.HelpTypeAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class HelpActivity :ProActivity(){
    var collectList=ArrayList<MessageInfo>()
    var helpList=ArrayList<MessageInfo>()
    var day_off=""
    /**
     * Id of the selected category that getList sends. It stays 0 until the category reply or a tap
     * sets it.
     */
    var category_id=0
    var service_time=""
    var kefu_mobile=""
    var page=1
    var adapter:HelpTypeAdapter?=null
    var helpAdapter:HelpAdapter?=null
    override fun setContentView(): Int {
        return R.layout.act_help
    }

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("帮助")
    }

    override fun initData() {
        day_off=intent.getStringExtra("day_off").toString()
        service_time=intent.getStringExtra("service_time").toString()
        kefu_mobile=intent.getStringExtra("kefu_mobile").toString()
        findViewById<MediumTextView>(R.id.text_service_time).text="客服服务时间："+service_time
        findViewById<MediumTextView>(R.id.text_off_time).text="双休、节假日："+day_off
        initAdapter()
        getType()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_mobile).setOnClickListener {
            if(kefu_mobile==""){
                showToastShort("电话号码为空，不能拨打")
                return@setOnClickListener
            }
            // Without the permission, the request uses code 200, which onRequestPermissionsResult
            // checks before starting the same dial intent.
            if(checkPhonePremission()){
                val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:" + kefu_mobile))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }else{
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),200)
            }

        }
        findViewById<MediumTextView>(R.id.text_add_feedback).setOnClickListener {
            onIntent(AddFeedbackActivity::class.java)
        }
        findViewById<MediumTextView>(R.id.text_feedback_list).setOnClickListener {
            onIntent(FeedbackListActivity::class.java)
        }
    }

    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.recyclerType).layoutManager=LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL,false)
        adapter= HelpTypeAdapter(this,collectList)
        findViewById<RecyclerView>(R.id.recyclerType).adapter=adapter
        adapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                // num counts from 1 while iterating, so num-1 is the item index. Only the tapped
                // category gets status 1 and its id becomes category_id; for example, tapping
                // position 2 selects collectList[2].
                var num=0
                collectList.forEach {
                    num++
                    if((num-1)==position){
                        it.status=1
                        category_id=collectList[num-1].id
                    }else{
                        it.status=0
                    }
                }
                // The whole strip is redrawn because up to two rows change status. getList then
                // reloads articles for the new category_id.
                adapter!!.notifyDataSetChanged()
                getList()
            }

            override fun onLongClick(position: Int) {

            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        helpAdapter=HelpAdapter(this,helpList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=helpAdapter
        helpAdapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                var num=0
                // Tapping the open article (status 1) closes it, and tapping another opens it and
                // closes the rest. For example, with item 0 open, tapping 1 leaves only item 1 at
                // status 1, and tapping 1 again leaves none open.
                helpList.forEach {
                    num++
                    if((num-1)==position){
                        if(it.status==1){
                            it.status=0
                        }else{
                            it.status=1
                        }
                    }else{
                        it.status=0
                    }
                }
                helpAdapter!!.notifyDataSetChanged()
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    private fun getType(){
        var obj=JSONObject()
        obj.put("type",2)
        HttpUtil.getInstance().postJson(Config.GET_TYPE_URL,obj.toString(),
            Config.GET_TYPE_CODE,"",handler)
        loadingDialog!!.show()
    }

    //按分类获取帮助列表
    private fun getList(){
        var obj=JSONObject()
        obj.put("category_id",category_id)
        HttpUtil.getInstance().postJson(Config.HELP_LIST_URL,obj.toString(),
            Config.HELP_LIST_CODE,"",handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        var str=msg.obj as String
        if(msg.what==Config.GET_TYPE_CODE){
            loadingDialog!!.dismiss()
            var obj=JSONObject(str)
            if(obj.optInt("code")==200){
                var info=obj.optString("data")
                var list= gson!!.fromJson<ArrayList<MessageInfo>>(info,
                    object : TypeToken<ArrayList<MessageInfo>>(){}.type)
                var num=0
                // Only index 0 is set to status 1 and its id becomes category_id. With an empty
                // list, category_id keeps its earlier value and getList still runs with it.
                list!!.forEach {
                    num++
                    if((num-1)==0){
                        it.status=1
                        category_id=it.id
                    }else{
                        it.status=0
                    }
                }
                // getList reads the category_id set in the loop above, so the loop has to run
                // first.
                getList()
                adapter!!.updateDataClear(list)
            }
        }else if(msg.what==Config.HELP_LIST_CODE){
            loadingDialog!!.dismiss()
            var obj=JSONObject(str)
            if(obj.optInt("code")==200){
                var info=obj.optString("data")
                var list= gson!!.fromJson<ArrayList<MessageInfo>>(info,
                    object : TypeToken<ArrayList<MessageInfo>>(){}.type)
                // The article list is replaced on each successful reply. A non-200 code leaves the
                // previous category's articles on screen.
                helpAdapter!!.updateDataClear(list)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the permission request is interrupted, so its size is
        // checked before the first entry is read.
        if(requestCode==200&&grantResults.isNotEmpty()&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
            val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:" + kefu_mobile))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }
}
