/*
 * Shows the user's bank cards and lets them add, edit, delete, switch the default flag, or pick
 * one card to hand back to the calling screen. Each action posts JSON with the stored token and
 * uid through HttpUtil. The reply comes back in handler, matched by its request code. The fields
 * bank_id, position, info and is_default hold the tapped card from the click callback until its
 * reply is handled. The list is fetched again on every onResume and on pull-to-refresh, while a
 * delete only removes the row locally.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.BankAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.BankInfo
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil

import java.io.Serializable

import kotlinx.android.synthetic.main.act_car_list.*

import org.json.JSONObject

class BankListActivity : ProActivity() {
    var adapter: BankAdapter?=null
    lateinit var info: BankInfo
    var collectList:ArrayList<BankInfo> = ArrayList()
    /**
     * Value sent by postEdit, always 1 or 2, the opposite of the tapped card's current is_default.
     */
    var is_default = 0
    /**
     * Id of the card being deleted, kept so the delete reply can compare it with choose_id.
     */
    var bank_id = 0
    /**
     * Adapter index of the last tapped row, read from the view tag; the delete reply removes this
     * index.
     */
    var position = 0
    /**
     * Card id the caller passed as the "bank_id" extra, 0 when the extra is absent.
     */
    var choose_id = 0
    override fun setContentView()= R.layout.act_car_list

    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.title = "选择银行卡"
        text_add.text = "+ 添加银行卡"
    }

    override fun initData() {
        choose_id = intent.getIntExtra("bank_id",0)
        initAdapter()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here means cards added or edited in AddBankActivity appear when the user comes
        // back.
        getList()
    }

    override fun initListener() {
        text_add.setOnClickListener {
            onIntent(AddBankActivity::class.java)
        }
        refreshLayout.setOnRefreshListener {
            getList()
        }
        refreshLayout.setOnLoadMoreListener {
            // The bank list is not paged, so load-more ends at once with no more data.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = BankAdapter(this@BankListActivity,collectList,
                { view ->
                    position = view.tag.toString().toInt()
                    when (view.id) {
                        R.id.image_delete-> {
                            val dialog = TipsDialog(this@BankListActivity,object :TipsDialog.OnClick{
                                override fun click(view: View?) {
                                    // Only the textChange button confirms the delete; any other
                                    // click in the dialog does nothing.
                                    if (view!!.id == R.id.textChange){
                                        bank_id = collectList[position].id
                                        postDelete()
                                    }
                                }

                            })
                            dialog.show()
                            dialog.setTips("确定要删除该银行卡吗？")
                            dialog.setSure("确定")
                        }
                        R.id.image_edit->{
                            val intent = Intent(this@BankListActivity,AddBankActivity::class.java)
                            intent.putExtra("id",collectList[position].id)
                            startActivity(intent)
                        }
                        R.id.linear_default -> {
                            info = collectList[position]
                            // Flips the flag, e.g. a card at 2 is sent as 1, and a card at 1 or
                            // any other value is sent as 2.
                            if (info.is_default==2){
                                is_default = 1
                            }else{
                                is_default = 2
                            }
                            postEdit()
                        }
                        R.id.linear_all->{
                            info = collectList[position]
                            // Stores the chosen id globally and returns the card to the caller
                            // under result code 999 with extra "info".
                            Apps.bank_id = info.id
                            val intent = Intent()
                            intent.putExtra("info",info as Serializable)
                            setResult(999,intent)
                            finish()
                        }
                    }
                })
        recyclerView.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {

            }
        })
    }

    /**
     * 获取银行卡
     */
    private fun getList(){
        val json = JSONObject()
        json.put("token",Share.getToken(this@BankListActivity))
        json.put("uid",Share.getUid(this@BankListActivity))
        HttpUtil.getInstance()
                .postJson(Config.BANK_LIST_URL, json.toString(),
                        Config.BANK_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * 删除银行卡
     */
    fun postDelete(){
        val json = JSONObject()
        json.put("token",Share.getToken(this@BankListActivity))
        json.put("uid",Share.getUid(this@BankListActivity))
        json.put("bank_id",bank_id)
        HttpUtil.getInstance()
                .postJson(Config.BANK_DELETE_URL, json.toString(),
                        Config.BANK_DELETE_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * 修改默认银行卡
     */
    private fun postEdit(){
        val json = JSONObject()
        json.put("token",Share.getToken(this@BankListActivity))
        json.put("uid",Share.getUid(this@BankListActivity))
        json.put("is_default",is_default)
        // With an id present, the add endpoint updates this existing card; its reply comes back as
        // BANK_ADD_CODE, which reloads the list.
        json.put("id", info.id)
        HttpUtil.getInstance()
                .postJson(Config.BANK_ADD_URL, json.toString(),
                        Config.BANK_ADD_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // Every message handled here must carry a String body, or the cast throws.
        val data = msg.obj as String
        if (msg.what== Config.BANK_ADD_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(data)
            val code = json.optInt("code")
            if (code==200){
                getList()
            }
        }else if (msg.what== Config.BANK_DELETE_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(data)
            val code = json.optInt("code")
            if (code==200){
                // If the deleted card is the one the caller had selected, the global selection is
                // reset to 0.
                if (choose_id==bank_id){
                    Apps.bank_id =0
                }
                // The row is removed by the index saved at tap time, not looked up by bank_id.
                collectList.removeAt(position)
                adapter!!.notifyItemRemoved(position)
                // Rebinds the row that has moved into the freed index, so its tag shows its new
                // position.
                adapter!!.notifyItemChanged(position)
            }
        }else if (msg.what== Config.BANK_LIST_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(data)
            val code = json.optInt("code")
            // The refresh spinner stops whether or not the request succeeded.
            refreshLayout.finishRefresh()
            if (code==200){
                val arr = json.optString("data")
                val datas = this@BankListActivity.gson!!.fromJson<ArrayList<BankInfo>>(arr,
                        object : TypeToken<ArrayList<BankInfo>>() {
                        }.type)
                // Replaces the whole adapter list with the server's cards.
                adapter!!.updateDataClear(datas)

            }
        }
    }


}
