/*
 * Shows the user's cars from the car-list endpoint, lets the user mark exactly one, and returns it
 * to the caller. The list is reloaded on every onResume and on pull-to-refresh, and each reply
 * resets the marks and preselects the car whose id equals the "carId" extra. Selection lives in
 * two places that must agree: the status flag on each CarInfo, which the adapter displays, and
 * chooseInfo, which the confirm button sends back as the "info" extra with result code 9999.
 */
package com.valtavia.wxl.chargingpro.act.scan

import android.content.Intent
import android.os.Message
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.main.ChooseCarAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_car_list.*
import org.json.JSONObject

class ChooseCarActivity : ProActivity() {
    override fun setContentView(): Int {
        return R.layout.act_car_list
    }

    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("选择充电车辆")
    }

    override fun onResume() {
        super.onResume()
        loadCarListAction()
        text_add.setText("确认添加")
    }

    override fun initData() {
        initAdapter()
    }

    override fun initListener() {
        refreshLayout.setOnRefreshListener {
            loadCarListAction()
        }
        text_add.setOnClickListener {
            if(chooseInfo==null) {
                showToastShort("请选择充电车辆")
                return@setOnClickListener
            }
            // Hand the selected car back to the caller
            val intent= Intent()
            intent.putExtra("info",chooseInfo)
            // Callers must check for result code 9999 to read the "info" extra.
            setResult(9999,intent)
            finish()
        }
    }

    private fun initAdapter(){
        recyclerView.layoutManager=LinearLayoutManager(this)
        adapter=ChooseCarAdapter(this,collectList){}
        recyclerView.adapter=adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val leng=collectList.size
                var n=0
                // Single selection: with three cars and a tap on position 1, statuses become 0, 1,
                // 0 and chooseInfo points at the second car.
                while (n<leng){
                    if(n==position){
                        collectList[n].status=1
                        chooseInfo=collectList[n]
                    }else{
                        collectList[n].status=0
                    }
                    n++
                }
                adapter!!.notifyDataSetChanged()
            }
            override fun onLongClick(position: Int) {}
        })
    }

    var adapter: ChooseCarAdapter?=null
    var chooseInfo:CarInfo?=null
    private fun getCarId():Int{
        // Without the extra this yields 0, so only a car whose id is 0 would be preselected.
        return intent.getIntExtra("carId",0)
    }

    private fun loadCarListAction(){
        val json= JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        HttpUtil.getInstance().postJson(Config.CAR_LIST_URL, json.toString(), Config.CAR_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.CAR_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val `object` = JSONObject(result)
                val code = `object`.optInt("code")
                // Both pull indicators are stopped before the code is checked, so they also stop
                // on a non-200 reply.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (code == 200) {
                    val array = `object`.optString("data")
                    val carList: ArrayList<CarInfo> = gson!!.fromJson(
                        array,
                        object : TypeToken<ArrayList<CarInfo>>() {}.type
                    )
                    // An empty list tells the layout there is nothing more to load.
                    if (carList.size == 0) refreshLayout.finishLoadMoreWithNoMoreData()
                    // A car tapped before the reload is no longer marked, so it is no longer chosen.
                    chooseInfo = null
                    // With carId 7 and cars with ids 3 and 7, statuses become 0 and 1 and
                    // chooseInfo is the car with id 7; with no match nothing stays chosen.
                    for (model in carList) {
                        model.status=0
                        if(getCarId()==model.id){
                            chooseInfo=model
                            model.status=1
                        }
                    }
                    adapter!!.updateDataClear(carList)
                }
            }
        }
    }

    var position=0
    /**
     * The list given to the adapter at construction; the item click handler reads and marks cars
     * in it by position.
     */
    var collectList:ArrayList<CarInfo> =ArrayList()
}
