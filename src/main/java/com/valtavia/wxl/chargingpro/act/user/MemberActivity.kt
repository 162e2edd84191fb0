/*
 * Shows a member's score level and fetches a list for that page. The level, score gap, current and
 * next scores and two extra texts come from a UserInfo.ScoreInfoDTO passed in the launching Intent
 * under "score_info". initView fills the labels and the progress bar from it. initData builds the
 * RecyclerView adapter first and then posts to SCORE_LEAVE_URL. The reply comes back through
 * handler, matched by SCORE_LEAVE_CODE, and on code 200 its "data" array replaces the adapter's
 * rows.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.graphics.Color
import android.os.Message
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.MainActivity
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.LeaveAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.info.UserInfo
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.HeavyTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class MemberActivity : ProActivity()  {

    /**
     * Backing list handed to LeaveAdapter when the adapter is built in initAdapter.
     */
    var collectList: ArrayList<MessageInfo> = arrayListOf()
    var adapter: LeaveAdapter?= null

    /**
     * Set only in initView from the Intent extra; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var score_info: UserInfo.ScoreInfoDTO

    override fun setContentView(): Int {
        return R.layout.act_integral
    }

    override fun initView() {
        setTranslucentForImageView(true,titleBar!!)
        titleBar!!.title = "积分中心"
        titleBar!!.setTitleColor(Color.parseColor("#ffffff"))
        titleBar!!.leftIcon = R.mipmap.back_w

        // The cast throws if the extra is absent or of another type, so callers must always put a
        // ScoreInfoDTO under this key.
        score_info = intent.getSerializableExtra("score_info") as UserInfo.ScoreInfoDTO

        findViewById<HeavyTextView>(R.id.text_leave).text = score_info.level
        findViewById<MediumTextView>(R.id.text_cha_score).text = score_info.gap_score
        findViewById<MediumTextView>(R.id.text_content).text =" 积分升级为“" + score_info.next_level + "”"
        findViewById<MediumTextView>(R.id.text_now_leave).text = score_info.level
        findViewById<MediumTextView>(R.id.text_next_leave).text = score_info.next_level

        val now_score = score_info.now_score
        val next_score = score_info.next_score
        findViewById<BoldTextView>(R.id.text_now_score).text = now_score
        findViewById<BoldTextView>(R.id.text_next_score).text = next_score
        findViewById<MediumTextView>(R.id.text_content1).text = score_info.integral_consumption
        findViewById<MediumTextView>(R.id.text_content2).text = score_info.integral_recharge

        val my_progress = findViewById<ProgressBar>(R.id.my_progress)
        // The score strings are parsed as numbers, so a non-numeric value throws
        // NumberFormatException; with now 300 and next 1000 the bar fills to 30 percent.
        my_progress.setMax(score_info.next_score.toInt())
        my_progress.progress = score_info.now_score.toInt()

        // The next-level label gets btn_e8e8e8_6 while next is above now, for example 1000 > 300,
        // and btn_aa8a5d_6 once now reaches it, for example 1000 and 1000.
        if(next_score.toLong() > now_score.toLong()){
            findViewById<MediumTextView>(R.id.text_next_leave).setBackgroundResource(R.drawable.btn_e8e8e8_6)
        }else{
            findViewById<MediumTextView>(R.id.text_next_leave).setBackgroundResource(R.drawable.btn_aa8a5d_6)
        }

    }

    override fun initData() {
        // The adapter must exist before the request goes out, because handler dereferences it with
        // !! when the reply arrives.
        initAdapter()
        getInfo()
    }

    private fun getInfo() {
        val json = JSONObject()
        HttpUtil.getInstance().postJson(Config.SCORE_LEAVE_URL, json.toString(), Config.SCORE_LEAVE_CODE, "", handler)
        // The dialog is dismissed in handler once the SCORE_LEAVE_CODE reply is handled.
        loadingDialog!!.show()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_detail).setOnClickListener {
            startActivity(Intent(this, IntegerListActivity::class.java))
        }
        findViewById<MediumTextView>(R.id.text_chong).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes this screen from the back stack, so returning from MainActivity
            // does not land here.
            finish()
        }
        findViewById<MediumTextView>(R.id.text_recharge).setOnClickListener {
            startActivity(Intent(this, WalletActivity::class.java))
        }

    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = LeaveAdapter(this, collectList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {}
        })
    }

    override fun handler(msg: Message) {
        // The payload is cast to String before msg.what is checked, so every message routed to
        // this handler must carry a String.
        val s = msg.obj as String
        if (msg.what == Config.SCORE_LEAVE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(s)
            val code = json.optInt("code")
            // Any other code leaves the list as it was, and the dialog has already been dismissed
            // above.
            if(code == 200){
                val data = json.optString("data")
                val list = gson!!.fromJson<ArrayList<MessageInfo>>(data, object : TypeToken<ArrayList<MessageInfo>>(){}.type)
                adapter!!.updateDataClear(list)
            }

        }
    }
}
