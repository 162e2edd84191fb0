/*
 * Lets the user type a charging-pile terminal number, checks it against the pile detail endpoint
 * and, on a 200 reply, opens PileDetailActivity with that number. The sure button rejects an empty
 * field, loadPileDetailsAction posts the request and shows the loading dialog, and handler
 * receives the reply under PILE_DETAIL_CODE. The scan text just closes this screen.
 */
package com.valtavia.wxl.chargingpro.act.scan

import android.os.Bundle
import android.os.Message

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.main.PileDetailActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 输入编号充电桩
 *
 */
class InputNumberActivity : ProActivity() {

    override fun initData() {

    }

    override fun setContentView(): Int {
        return R.layout.act_input_number
    }

    override fun initView() {
        setStatusBar(R.color.app_bg)

    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_scan).setOnClickListener {
            finish()
        }
        findViewById<MediumTextView>(R.id.text_sure).setOnClickListener {
            if (getNumber().isEmpty()) {
                showToastShort("请输入终端编码")
                return@setOnClickListener
            }
            //充电桩详情接口
            loadPileDetailsAction()
        }
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        if (msg.what == Config.PILE_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            // The number passed on is read from the field again when the reply arrives, not kept
            // from the request; any non-200 code only dismisses the dialog.
            if (jsonObject.optInt("code") == 200) {
                val bundle = Bundle()
                bundle.putString("number",getNumber())
                onIntent(PileDetailActivity::class.java,bundle)
            }
        }
    }
    /**
     * Returns null when extras exist without userName, and an empty string when the intent has no
     * extras at all.
     */
    fun getUserName():String?{
        val bundle = intent.extras
        if (bundle!=null){
           return  bundle.getString("userName")
        }
        return ""
    }
    //输入的编号
    fun getNumber():String{
        return findViewById<MediumEditView>(R.id.edit_number).text.toString()
    }
    //充电桩详情接口
    private fun loadPileDetailsAction() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("number", getNumber())
        HttpUtil.getInstance().postJson(
            Config.PILE_DETAIL_URL,
            json.toString(),
            Config.PILE_DETAIL_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }
}
