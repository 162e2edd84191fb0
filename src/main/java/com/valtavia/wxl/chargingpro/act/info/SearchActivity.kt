/*
 * Runs one search screen for either news items or charging stations, chosen by the `type` extra
 * that `initData` stores. Each `onResume` posts a history request, and `handler` matches each
 * response by its request code. A history response fills the flexbox of tapped-to-search tags, and
 * a successful clear empties it. The search button, the keyboard search action and each history
 * tag all route through `Jump`, which opens the matching result list. The history and clear
 * requests both send the shared `type` field.
 */
package com.valtavia.wxl.chargingpro.act.info

import android.content.Intent
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.main.StationListActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.assets.RegularEditView
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * Describe: 搜索页
 */
class SearchActivity : ProActivity() {
    /**
     * The toasts and `Jump` test for 1, so any value other than 1 is treated as a station search
     * there.
     */
    var type = 1

    override fun initView() {
        setStatusBar(R.color.white)
    }

    override fun initData() {
        // Only 2 gives the station title and hint; any other value, including the missing-extra
        // default 1, gets the info ones.
        type = intent.getIntExtra("type", 1)
        if (type == 2) {
            titleBar!!.setTitle("搜索电站")
            findViewById<RegularEditView>(R.id.edit_search).hint="搜电站"
        } else {
            titleBar!!.setTitle("搜索资讯")
            findViewById<RegularEditView>(R.id.edit_search).hint="搜资讯"
        }
    }

    override fun onResume() {
        super.onResume()
        loadSearchHistory()
    }

    /**
     * Runs on every `onResume`, so the tags are reloaded on each return from a result list. The
     * loading dialog it shows is dismissed in the `SEARCH_HISTORY_CODE` branch of `handler`.
     */
    private fun loadSearchHistory(){
        val jsonBody = JSONObject()
        jsonBody.put("token", Share.getToken(this))
        jsonBody.put("uid",Share.getUid(this))
        jsonBody.put("type", type)// 1 代表资讯，2 代表电站
        HttpUtil.getInstance().postJson(Config.SEARCH_HISTORY_URL, jsonBody.toString(), Config.SEARCH_HISTORY_CODE, "", handler)
        loadingDialog!!.show()
    }

    //清空搜索记录
    fun clearSearch(){
        // Sends the same body as the history request, only to the clear URL. On success `handler`
        // empties the tags locally instead of fetching the history again.
        val jsonBody = JSONObject()
        jsonBody.put("token", Share.getToken(this))
        jsonBody.put("uid",Share.getUid(this))
        jsonBody.put("type", type)
        HttpUtil.getInstance().postJson(Config.SEARCH_CLEAR_URL, jsonBody.toString(), Config.SEARCH_CLEAR_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * The search button and the keyboard search action apply the same empty-keyword check before
     * calling `Jump`.
     */
    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_search).setOnClickListener {
            val key = getKeywords()
            // Input of only spaces trims to "", so it shows the prompt toast instead of searching.
            if (key.length>0){
                Jump(key)
            }else{
                if (type== 1){
                    showToastShort("请输入资讯关键字")
                }else {
                    showToastShort("请输入电站关键字")
                }
            }
        }

        findViewById<RegularEditView>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    val key = getKeywords()
                    if (key.length>0){
                        Jump(key)
                    }else{
                        if (type== 1){
                            showToastShort("请输入资讯关键字")
                        }else {
                            showToastShort("请输入电站关键字")
                        }
                    }
                    true
                }
                // Done is consumed without searching; any other action returns false and is left
                // to default handling.
                EditorInfo.IME_ACTION_DONE -> true
                else -> false
            }
        }

        findViewById<MediumTextView>(R.id.clear_Search).setOnClickListener {
            val dialog = TipsDialog(this, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    // Only the button with id `textChange` triggers `clearSearch`; a click on any
                    // other view does nothing here.
                    when (view!!.id) {
                        R.id.textChange -> {
                            clearSearch()
                        }
                    }
                }
            })
            dialog.show()
            dialog.setTitle("温馨提示")
            dialog.setCancel("取消")
            dialog.setSure("确定")
            dialog.setTips("是否确定清空搜索记录")
        }
    }

    /**
     * Leading and trailing whitespace are dropped, so "  abc " becomes "abc".
     */
    fun getKeywords():String{
        return findViewById<RegularEditView>(R.id.edit_search).text.toString().trim()
    }


    /**
     * Passes the keyword under the `keywords` extra to whichever list screen matches `type`.
     */
    private fun Jump(keywords:String){
        if (type== 1){
            val intent=Intent(this, SearchInfoListActivity::class.java)
            intent.putExtra("keywords",keywords)
            startActivity(intent)
        }else {
            val intent= Intent(this, StationListActivity::class.java)
            intent.putExtra("keywords",keywords)
            startActivity(intent)
        }
    }

    private fun showHistory(list: ArrayList<MessageInfo>) {
        // The container is cleared first, so repeated loads replace the tags instead of stacking
        // duplicates. An empty list leaves it blank.
        findViewById<FlexboxLayout>(R.id.hisSearch).removeAllViews()
        for (i in 0 until list.size) {
            val view=LayoutInflater.from(this).inflate(R.layout.item_search_class,null)
            val text = view.findViewById<TextView>(R.id.text_search_name)
            text.text = list[i].title
            // The tag holds the list index, which the listener reads back. For example, tag 2
            // searches `list[2].title`.
            text.tag = i
            text.setOnClickListener {
                val hisSearch = list[text.tag.toString().toInt()].title
                Jump(hisSearch)
            }
            findViewById<FlexboxLayout>(R.id.hisSearch).addView(view)
        }
    }

    override fun handler(msg: Message) {
        // `obj` is cast to String for every message; codes other than the two handled below are
        // ignored.
        val response = msg.obj as String
        if (msg.what == Config.SEARCH_CLEAR_CODE){
            loadingDialog!!.dismiss()
            val obj = JSONObject(response)
            // A code other than 200 keeps the existing tags; only the dialog is dismissed.
            if (obj.optInt("code") == 200) {
                showHistory(ArrayList<MessageInfo>())
            }
        }else if (msg.what == Config.SEARCH_HISTORY_CODE){
            loadingDialog!!.dismiss()
            val obj = JSONObject(response)
            if (obj.optInt("code") == 200) {
                val data = obj.optString("data")
                // The `data` string is parsed as a JSON array, and the `TypeToken` keeps the
                // `MessageInfo` element type for Gson.
                val list:ArrayList<MessageInfo> = gson!!.fromJson(data,object :TypeToken<ArrayList<MessageInfo>>(){}.type)
                showHistory(list)
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.act_search
    }
}
