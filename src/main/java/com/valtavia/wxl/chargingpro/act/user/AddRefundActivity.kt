/*
 * Screen for requesting a withdrawal of the account balance to a bank card. On setup it shows the
 * balance passed in the intent and posts a bank-list request; the shared handler takes the first
 * card flagged as default, and a return from the card picker with result code 999 replaces that
 * choice. The chosen id is copied into Apps.bank_id so that onResume can clear the selection when
 * that global is 0. Submit checks the amount against the balance before posting the refund, and a
 * 200 reply shows the server message and closes the screen.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.BankInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import org.json.JSONObject

class AddRefundActivity : ProActivity() {

    /**
     * Kept as text so the "cash all" tap can copy it unchanged into the amount field; it is parsed
     * to a number only for display and for the upper-bound check.
     */
    var balance = ""
    /**
     * 0 means no card is selected, and submit refuses to go on while it stays 0.
     */
    var bank_id = 0

    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("申请退款")
        balance = intent.getStringExtra("balance").toString()

        findViewById<MediumTextView>(R.id.text_balance).text = "可用余额（可提现" + df.format(balance.toDouble()) + "元），"
    }

    override fun initData() {
        loadBankListAction()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_cash).setOnClickListener {
            findViewById<MediumEditView>(R.id.edit_price).setText(balance)
        }

        findViewById<RelativeLayout>(R.id.relative_choose_bank).setOnClickListener {
            val intent = Intent(this, BankListActivity::class.java)
            intent.putExtra("bank_id", bank_id)
            // The picker's reply is recognised in onActivityResult by result code 999, not by this
            // request code.
            startActivityForResult(intent, 999)
        }

        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            val tk_price = findViewById<MediumEditView>(R.id.edit_price).text.toString()
            // Checks run in this order: card chosen, amount not empty, numeric, above 0, not above
            // balance. With balance "50", "50.01" fails the last check, while "50" passes because
            // that comparison is strict.
            if (bank_id == 0){
                showToastShort("请选择银行卡")
                return@setOnClickListener
            }
            if (tk_price.isEmpty()){
                showToastShort("提现金额不能为空")
                return@setOnClickListener
            }
            // Text that is no number, such as a lone ".", gets the same message.
            if (tk_price.toDoubleOrNull() == null){
                showToastShort("提现金额不能为空")
                return@setOnClickListener
            }
            if (tk_price.toDouble() <= 0){
                showToastShort("提现金额需大于0元")
                return@setOnClickListener
            }
            if (tk_price.toDouble() > balance.toDouble()){
                showToastShort("提现金额不能大于账户余额")
                return@setOnClickListener
            }
            // The amount is sent as typed, for example "12.50", not reformatted.
            postRefund(tk_price)
        }
    }


    private fun loadBankListAction() {
        val reqObj = JSONObject()
        reqObj.put("token", Share.getToken(this))
        reqObj.put("uid", Share.getUid(this))

        // The reply comes back through handler with what equal to BANK_LIST_CODE, and the loading
        // dialog is dismissed there.
        HttpUtil.getInstance().postJson(Config.BANK_LIST_URL, reqObj.toString(), Config.BANK_LIST_CODE, "", handler)

        loadingDialog!!.show()
    }


    private fun postRefund(tk_price: String) {
        val reqObj = JSONObject()
        reqObj.put("token", Share.getToken(this))
        reqObj.put("uid", Share.getUid(this))
        reqObj.put("bank_id", bank_id)
        reqObj.put("tk_price", tk_price)

        HttpUtil.getInstance().postJson(Config.ADD_REFUND_URL, reqObj.toString(), Config.ADD_REFUND_CODE, "", handler)

        loadingDialog!!.show()
    }


    /**
     * Both requests land here, told apart by msg.what, with msg.obj read as the response text. For
     * a code other than 200 the dialog is closed and nothing else changes.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        if (msg.what == Config.BANK_LIST_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(json)
            if (obj.optInt("code") == 200) {
                val jsonArray = obj.optJSONArray("data")
                if (jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val bankObj = jsonArray.optJSONObject(i)
                        //是否默认 2是
                        if (bankObj.optInt("is_default") == 2) {
                            // Also stored globally so that onResume keeps this selection.
                            bank_id = bankObj.optInt("id")
                            Apps.bank_id = bank_id
                            findViewById<MediumTextView>(R.id.linear_bank_no).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.linear_bank_yes).visibility = View.VISIBLE

                            ImageUtil.getInstance().loadImage(this, findViewById<ImageView>(R.id.image_icon), bankObj.optString("icon"))
                            var number = bankObj.optString("card_number")
                            // Masking stars and spaces are removed, so "**** **** 1234" becomes
                            // "1234" and is shown as "（**** 1234）".
                            number = number.replace("*", "")
                            number = number.replace(" ", "")
                            findViewById<MediumTextView>(R.id.text_number).setText("（**** $number）")
                            findViewById<MediumTextView>(R.id.text_name).text = bankObj.optString("bank_name")
                            // Stops at the first default card, so any later card with the flag is
                            // ignored.
                            break
                        }
                    }
                }
            }
        } else if (msg.what == Config.ADD_REFUND_CODE) {
            loadingDialog!!.dismiss()

            val obj = JSONObject(json)
            if (obj.optInt("code") == 200) {
                val successMsg = obj.optString("msg")
                showToastShort(successMsg)
                // The screen closes only on success; on failure it stays open with the entered
                // values.
                finish()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Android calls onActivityResult before onResume, so a card picked there is already in
        // Apps.bank_id by now. If the global is 0, the local selection and the card views go back
        // to the "no card" state.
        if (Apps.bank_id == 0) {
            bank_id = 0
            findViewById<MediumTextView>(R.id.linear_bank_no).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linear_bank_yes).visibility = View.GONE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker must return a Serializable BankInfo under "info"; the views are filled the
        // same way as for the default card.
        if (resultCode == 999) {
            val bankInfo = data!!.getSerializableExtra("info") as BankInfo
            bank_id = bankInfo.id
            Apps.bank_id = bank_id
            findViewById<MediumTextView>(R.id.linear_bank_no).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linear_bank_yes).visibility = View.VISIBLE

            ImageUtil.getInstance().loadImage(this, findViewById<ImageView>(R.id.image_icon), bankInfo.icon)
            var number = bankInfo.card_number
            number = number.replace("*", "")
            number = number.replace(" ", "")
            findViewById<MediumTextView>(R.id.text_number).setText("（**** $number）")
            findViewById<MediumTextView>(R.id.text_name).text = bankInfo.bank_name
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_add_refund
    }
}
