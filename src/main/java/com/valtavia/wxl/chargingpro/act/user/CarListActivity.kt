/*
 * Shows the signed-in user's cars in a RecyclerView and lets the user delete or edit each one.
 * getList and postDelete post JSON with the stored token and uid through HttpUtil. Both replies
 * come back to handler, told apart by their request code. The list is fetched again on every
 * onResume and on pull-to-refresh, which also covers returning from AddCarActivity. position and
 * car_id are set when a row is tapped and read later when the delete reply arrives, so the row
 * removed is the last one tapped.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.CarAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class CarListActivity : ProActivity() {

    /**
     * Id sent by postDelete; it is copied from the tapped row only after the user confirms the
     * delete.
     */
    var car_id = 0
    /**
     * Index of the last tapped row, parsed from the clicked view's tag; the delete reply removes
     * the item at this index.
     */
    var position = 0

    /**
     * Passed to CarAdapter when the adapter is built; the click handlers look up car ids here by
     * position.
     */
    var collectList: ArrayList<CarInfo> = ArrayList()//集合

    override fun setContentView(): Int {
        return R.layout.act_car_list
    }


    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("我的车辆")
    }

    override fun onResume() {
        super.onResume()
        getList()
    }

    override fun initData() {
        // Users of type 2 get no add button; users of every other type see it.
        if(Share.getUserType(this) ==2){
            findViewById<MediumTextView>(R.id.text_add).visibility = View.GONE
        }else{
            findViewById<MediumTextView>(R.id.text_add).visibility = View.VISIBLE
        }
        initAdapter()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_add).setOnClickListener { onIntent(AddCarActivity::class.java) }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { getList() }
        // There is no paging: the whole list arrives in one reply, so load-more ends at once.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData() }
    }

    var adapter: CarAdapter? = null

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = CarAdapter(this, collectList) { v ->
            position = v.tag.toString().toInt()
            if (v.id == R.id.image_delete) {
                val dialog = TipsDialog(this@CarListActivity, object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        when (view!!.id) {
                            // Only the dialog's textChange view deletes; any other click in the
                            // dialog leaves the list as it is.
                            R.id.textChange -> {
                                car_id = collectList[position].id
                                postDelete()
                            }
                            else -> {
                            }
                        }
                    }
                })
                dialog.show()
                dialog.setTips("确定要删除该车辆吗？")
                dialog.setSure("确定")
            } else if (v.id == R.id.image_edit) {
                val intent = Intent(this@CarListActivity, AddCarActivity::class.java)
                // AddCarActivity is reused for editing and gets the car id under the key "id";
                // onResume reloads the list on return.
                intent.putExtra("id", collectList[position].id)
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
            }

            override fun onLongClick(position: Int) {}
        })
    }

    private fun getList() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        HttpUtil.getInstance().postJson(Config.CAR_LIST_URL, jsonObject.toString(), Config.CAR_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    internal fun postDelete() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("car_id", car_id)
        HttpUtil.getInstance().postJson(Config.CAR_DELETE_URL, jsonObject.toString(), Config.CAR_DELETE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.CAR_DELETE_CODE -> {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(result)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // The item is removed from the list before notifying, and notifyItemChanged
                    // then rebinds the row that has shifted into this index. On any code other
                    // than 200 the list is left untouched.
                    collectList.removeAt(position)
                    adapter!!.notifyItemRemoved(position)
                    adapter!!.notifyItemChanged(position)

                }
            }
            Config.CAR_LIST_CODE -> {
                loadingDialog!!.dismiss()
                val jsonData = JSONObject(result)
                val code = jsonData.optInt("code")
                // Both the refresh and load-more indicators are stopped whatever the code, so a
                // failed fetch does not leave the spinner running.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                if (code == 200) {
                    val data = jsonData.optString("data")
                    val infoLists = gson!!.fromJson<ArrayList<CarInfo>>(data, object : TypeToken<ArrayList<CarInfo>>() {

                    }.type)
                    // An empty result swaps the list for the no-data layout, and the adapter is
                    // not updated in that case.
                    if (infoLists.size == 0) {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        adapter!!.updateDataClear(infoLists)
                    }
                }
            }
            else -> {
            }
        }
    }

}
