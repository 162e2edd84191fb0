/*
 * Shows the user's invoice orders in three tabs, lets the user select orders on the first tab and
 * passes that selection to ApplyInvoiceActivity. Each onResume selects tab 1 through checkView,
 * which restyles the tabs, stores the tab in type, empties collectList and calls getInfo to post a
 * list request. The reply arrives in handler, which stamps every row with the current tab and
 * fills the adapter. Selection is kept in each InvoiceInfo's status (1 selected, 0 not). Row check
 * clicks and the select-all bar change it, and checkChoose recounts it into the footer text and
 * select-all icon.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.InvoiceAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.InvoiceInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONException
import org.json.JSONObject

/**开发票列表*/
class InvoiceListActivity : ProActivity() {

    /**
     * Created in initAdapter. checkView, handler and the click listeners dereference it with !!,
     * so they need initAdapter to have run first.
     */
    var adapter: InvoiceAdapter? = null
    /**
     * Tracks whether every loaded row is selected. checkChoose rewrites it after each change, so a
     * select-all tap flips the real current state.
     */
    var isChoose = false
    /**
     * Total written by checkChoose for the footer text. The next button sums its own local total
     * from the status flags and does not read this field.
     */
    var pay_price: Double = 0.00
    var type = 1// 1待开票 2开票中 3开票成功
    /**
     * Handed to the adapter and refilled per tab. Its status flags are the only record of what is
     * selected.
     */
    var collectList =  ArrayList<InvoiceInfo>()
    /**
     * Comma-joined ids of the selected rows, built on each next-button tap. For example, ids 7 and
     * 9 give "7,9".
     */
    var order_info = ""

    override fun setContentView(): Int {
        return R.layout.act_invoice_list
    }

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("开具发票")
        // The bottom bar stays hidden until handler gets a non-empty list while tab 1 is active.
        findViewById<RelativeLayout>(R.id.relative_bottom).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen comes back, for example after applying, it returns to tab 1 and
        // reloads, which drops any earlier selection.
        checkView(1)
    }

    override fun initData() {
        initAdapter()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_next).setOnClickListener {
            order_info = ""
            var pay_price = 0.00
            // Only rows with status 1 count. Selected rows with pay_price 12.5 and 3 send
            // order_info "id1,id2" and the formatted 15.5.
            for (i in 0 until collectList.size){
                if (collectList[i].status==1){
                    if (order_info==""){
                        order_info = collectList[i].id.toString()
                    }else {
                        order_info = order_info+","+collectList[i].id
                    }
                    pay_price += collectList[i].pay_price.toDouble()
                }
            }
            // With nothing selected, the user gets a toast and no activity is started.
            if (order_info==""){
                showToastShort("请选择要开票的订单")
                return@setOnClickListener
            }
            val intent = Intent(this, ApplyInvoiceActivity::class.java)
            intent.putExtra("order_info",order_info)
            intent.putExtra("pay_price",df.format(pay_price))
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.relative_not).setOnClickListener {
            checkView(1)
        }
        findViewById<RelativeLayout>(R.id.relative_center).setOnClickListener {
            checkView(2)
        }
        findViewById<RelativeLayout>(R.id.relative_success).setOnClickListener {
            checkView(3)
        }
        // Sets every row to the new isChoose value at once, then lets checkChoose recount. With an
        // empty list, checkChoose sees 0 == size and sets isChoose back to true.
        findViewById<LinearLayout>(R.id.linear_choose).setOnClickListener {
            isChoose = !isChoose
            if (isChoose){
                for (i in 0 until collectList.size){
                    collectList[i].status = 1
                }
            }else{
                for (i in 0 until collectList.size){
                    collectList[i].status = 0
                }
            }
            adapter!!.notifyDataSetChanged()
            checkChoose()
        }
    }

    fun checkChoose(){
        var n = 0
        // The total is reset and summed again on every call, and shown as the next button passes
        // it on. Selected items of 12.5 and 3 show "共2单，共15.50000元".
        pay_price = 0.00
        for (i in 0 until collectList.size){
            if (collectList[i].status==1){
                n++
                pay_price += collectList[i].pay_price.toDouble()
            }
        }
        findViewById<MediumTextView>(R.id.text_content).setText("共"+n+"单，共"+df.format(pay_price)+"元")
        // This is true when all rows are selected and also when the list is empty, because 0
        // equals 0.
        if (n==collectList.size){
            isChoose =true
            log("全选")
            findViewById<ImageView>(R.id.image_check_invoice).setImageResource(R.drawable.invoice_yes)
        }else{
            isChoose =false
            log("不全选")
            findViewById<ImageView>(R.id.image_check_invoice).setImageResource(R.drawable.invoice_not)
        }
    }

    /**
     * Called with 1, 2 or 3. It first resets all three tabs to grey, medium and no underline, so
     * only the chosen tab ends up highlighted.
     */
    fun checkView(typeI:Int){

        findViewById<TextView>(R.id.text_not).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_not).typeface = Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<View>(R.id.view_not).visibility = View.GONE


        findViewById<TextView>(R.id.text_center).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_center).typeface = Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<View>(R.id.view_center).visibility = View.GONE


        findViewById<TextView>(R.id.text_success).setTextColor(Color.parseColor("#6C6C6C"))
        findViewById<TextView>(R.id.text_success).typeface = Typeface.createFromAsset(assets, "fonts/medium.TTF")
        findViewById<View>(R.id.view_success).visibility = View.GONE
        // Tabs 2 and 3 hide the bottom bar here. Tab 1 leaves it unchanged, and handler decides it
        // once data arrives.
        when (typeI){
            1->{
                findViewById<TextView>(R.id.text_not).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_not).typeface = Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<View>(R.id.view_not).visibility = View.VISIBLE
            }

            2->{
                findViewById<TextView>(R.id.text_center).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_center).typeface = Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<View>(R.id.view_center).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relative_bottom).visibility = View.GONE

            }
            3->{
                findViewById<TextView>(R.id.text_success).setTextColor(Color.parseColor("#272727"))
                findViewById<TextView>(R.id.text_success).typeface = Typeface.createFromAsset(assets, "fonts/bold.TTF")
                findViewById<View>(R.id.view_success).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relative_bottom).visibility = View.GONE
            }
        }
        type = typeI
        // Emptying the list before each request keeps checkChoose() and the next-button totals
        // from counting entries left over from the previous tab. The adapter is told, so the
        // list never lays out rows it no longer has.
        collectList.clear()
        adapter!!.notifyDataSetChanged()
        getInfo()
    }

    /**
     * Posts token, uid and the current type. The reply is matched in handler by
     * Config.INVOICE_LIST_CODE, and that branch also dismisses the loading dialog shown here.
     */
    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("type", type)
        HttpUtil.getInstance().postJson(
                Config.INVOICE_LIST_URL, json.toString(),
                Config.INVOICE_LIST_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Rows pass their position as a string in the view tag, and the listener parses it back to
        // an index.
        adapter = InvoiceAdapter(this, collectList, View.OnClickListener {
            if (it.id == R.id.image_check){
                val p = Integer.parseInt(it.tag.toString())
                // Toggles that one row between 1 and 0. checkChoose updates the footer and
                // select-all icon, and only that row is redrawn with the "notify" payload.
                if (collectList[p].status==1){
                    collectList[p].status = 0
                }else{
                    collectList[p].status = 1
                }
                checkChoose()
                adapter!!.notifyItemChanged(p,"notify")
            } else if (it.id==R.id.text_copy){
                // Copies the row's wuliu_number to the clipboard as plain text labelled "text".
                var position = Integer.parseInt(it.tag.toString())
                var item = adapter!!.list[position]
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", item.wuliu_number))
                showToastShort("物流单号已复制")
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener{
            override fun onItemClick(position: Int) {
                val item = adapter!!.list[position]
                // A row opens in edit mode only if it was loaded while tab 2 was active (handler
                // stamps type) and its check_status is 3. The row's single id and total_price are
                // passed on.
                if (item.type==2 && item.check_status==3){
                    val intent = Intent(this@InvoiceListActivity, ApplyInvoiceActivity::class.java)
                    intent.putExtra("isEdit",true)
                    intent.putExtra("order_info",item.id.toString())
                    intent.putExtra("pay_price",item.total_price)
                    startActivity(intent)
                }
            }

            override fun onLongClick(position: Int) {
            }

        })
    }

    @Throws(JSONException::class)
    override fun handler(msg: Message) {
        // The message object is cast to String before what is checked, so every message reaching
        // this method must carry a String.
        val values = msg.obj as String
        if (msg.what == Config.INVOICE_LIST_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(values)
            val code = jsonObject.optInt("code")
            // For any code other than 200, only the dialog is dismissed, and the list stays empty
            // as checkView left it.
            if (code == 200) {
                val data = jsonObject.optString("data")
                val arr: ArrayList<InvoiceInfo> = gson!!.fromJson(data, object : TypeToken<ArrayList<InvoiceInfo>>() {}.type)
                // An empty reply swaps the list for the no-data view without touching the adapter,
                // since checkView has already cleared it.
                if (arr.size<=0){
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                    if (type==1){
                        findViewById<RelativeLayout>(R.id.relative_bottom).visibility = View.GONE
                    }
                }else {
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                    if (type==1){
                        findViewById<RelativeLayout>(R.id.relative_bottom).visibility = View.VISIBLE
                    }
                    // Each row records the tab it came from, which the item click uses to decide
                    // whether editing is allowed.
                    for (l in 0 until arr.size){
                        arr[l].type = type
                    }
                    adapter!!.updateDataClear(arr)
                    // The reloaded rows are unselected, so the count, total and select-all follow.
                    checkChoose()
                }
            }
        }
    }

}
