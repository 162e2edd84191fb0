/*
 * Lets the user write a text review for one order and post it to the order-status endpoint,
 * closing the screen when the server answers with code 200. The order id comes from the "id"
 * intent extra, the text is copied into content on submit, postComment sends both, and the reply
 * comes back through handler keyed by ORDER_STATUS_CODE.
 */
package com.valtavia.wxl.chargingpro.act.order

import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.act_add_comment.*
import org.json.JSONObject

class AddCommentActivity : ProActivity() {
    var id=""
    var content=""
    override fun setContentView(): Int {
       return R.layout.act_add_comment
    }

    override fun initView() {
        // When the "id" extra is missing, toString on the null value yields the text "null", which
        // is then sent as order_id.
        id=intent.getStringExtra("id").toString()
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("评价")
    }

    override fun initData() {
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Keeps the character counter in step after every edit; typing five characters
                // shows 5.
                text_num.setText(edit_content.text!!.length.toString())
            }
        })
    }

    override fun initListener() {
        text_submit.setOnClickListener {
            content=edit_content.text.toString()
            // Only a fully empty text is rejected; a text of spaces passes and is posted.
            if(content=="") {
                showToastShort("评价内容不能为空")
                return@setOnClickListener
            }
            postComment()
        }
    }

    private fun postComment() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("type",4)
        json.put("content",content)
        json.put("order_id",id)
        HttpUtil.getInstance().postJson(Config.ORDER_STATUS_URL, json.toString(), Config.ORDER_STATUS_CODE, "", handler)
        // The dialog stays up until handler gets the ORDER_STATUS_CODE reply.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.ORDER_STATUS_CODE -> {
                loadingDialog!!.dismiss()
                val `object` = JSONObject(result)
                // Any other code leaves the screen open, with the dialog already dismissed and no
                // message shown.
                if (`object`.optInt("code") == 200) {
                    finish()
                }
            }
        }
    }
}
