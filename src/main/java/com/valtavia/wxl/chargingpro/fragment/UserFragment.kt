/*
 * Builds the user account page: the content stays hidden until it knows the login state, each menu
 * row opens a screen only when a token exists, and the data reloads on every resume. loadData
 * chooses between a logged-out placeholder state and a logged-in state that posts the token and
 * uid to the user index endpoint. handler parses that reply into info and fills in the name,
 * avatar, balance, coupons, score and contact numbers. The info field is shared between handler
 * and the click listeners, which check that it has been set before reading it.
 */
package com.valtavia.wxl.chargingpro.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.user.CarListActivity
import com.valtavia.wxl.chargingpro.act.user.CollectionActivity
import com.valtavia.wxl.chargingpro.act.user.CouponActivity
import com.valtavia.wxl.chargingpro.act.user.HelpActivity
import com.valtavia.wxl.chargingpro.act.user.InvoiceListActivity
import com.valtavia.wxl.chargingpro.act.user.MemberActivity
import com.valtavia.wxl.chargingpro.act.user.MessageActivity
import com.valtavia.wxl.chargingpro.act.user.SettingActivity
import com.valtavia.wxl.chargingpro.act.user.WalletActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProV4Fragment
import com.valtavia.wxl.chargingpro.info.UserInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_user.*

import org.json.JSONObject

class UserFragment : ProV4Fragment(){
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_user, container, false)
        // Marks the layout as inflated; loadData checks this flag together with isVisable before
        // touching any view.
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hidden until either the logged-out branch of loadData or a code 200 reply in handler
        // makes it visible.
        nestedScrollView.visibility = View.GONE
        // Every guarded row follows this pattern: an empty token sends the user to login instead
        // of opening the target screen.
        relative_setting.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, SettingActivity::class.java))
            }
        }
        relative_car.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, CarListActivity::class.java))
            }
        }
        relative_wallet.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, WalletActivity::class.java))
            }
        }
        relative_coupon.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, CouponActivity::class.java))
            }
        }
        relative_collection.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, CollectionActivity::class.java))
            }
        }
        // The login text skips the token check because it is shown only in the logged-out state.
        textLogin.setOnClickListener {
            gotoLogin()
        }
        relative_integer.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                // Before the first user reply, or without score_info, the tap does nothing, since
                // MemberActivity is started only with that extra.
                if(!::info.isInitialized || info.score_info==null) return@setOnClickListener
                val intent = Intent(activity1!!, MemberActivity::class.java)
                intent.putExtra("score_info",info.score_info as Serializable)
                startActivity(intent)
            }
        }
        relative_fapiao.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, InvoiceListActivity::class.java))
            }
        }
        relative_help.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                // Before the first user reply there is no service number to pass, so the tap does
                // nothing.
                if(!::info.isInitialized) return@setOnClickListener
                val intent = Intent(activity1!!, HelpActivity::class.java)
                intent.putExtra("kefu_mobile",info.kefu_mobile)
                intent.putExtra("service_time",info.service_time)
                intent.putExtra("day_off",info.day_off)
                startActivity(intent)
            }
        }
        relative_message.setOnClickListener {
            if(Share.getToken(activity1!!) == ""){
                gotoLogin()
            }else{
                startActivity(Intent(activity1!!, MessageActivity::class.java))
            }
        }
    }

    /**
     * Set only by handler on a code 200 reply, so the listeners use isInitialized before reading
     * it.
     */
    lateinit var info: UserInfo

    /**
     * Reloading on each resume means a token saved while another screen was on top switches the
     * page to the logged-in state.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        // If either flag is false, nothing changes and no request is sent.
        if(isPrepared&& isVisable){

            // Logged out: the page is reset to placeholder values and shown at once, with no
            // network request.
            if(Share.getToken(activity1!!) == ""){
                linearLogin.visibility = View.VISIBLE
                textLogin.visibility = View.VISIBLE
                linearUsername.visibility = View.GONE
                linear_integer.visibility = View.GONE
                textContent.text = "充电订单结算完成、充值确认到账后，积分自动到账"
                imageHead.setImageResource(R.drawable.default_head)
                textBalance.text = "￥0.00"
                textCoupon.text = "0 张"
                nestedScrollView.visibility = View.VISIBLE
            }else{
                // The local user type decides whether the points, coupon and invoice rows appear;
                // type 1 shows them and any other value hides them.
                if(Share.getUserType(activity1!!) == 1){
                    relative_integer.visibility = View.VISIBLE
                    relative_coupon.visibility = View.VISIBLE
                    relative_fapiao.visibility = View.VISIBLE
                }else{
                    relative_integer.visibility = View.GONE
                    relative_coupon.visibility = View.GONE
                    relative_fapiao.visibility = View.GONE
                }
                linearLogin.visibility = View.GONE
                textLogin.visibility = View.GONE
                linearUsername.visibility = View.VISIBLE
                linear_integer.visibility = View.VISIBLE
                // The username and score views are only filled in when the reply reaches handler.
                getInfo()
            }

        }
    }

    private fun getInfo(){
        val json = JSONObject()
        json.put("token",Share.getToken(requireActivity()))
        json.put("uid",Share.getUid(requireActivity()))
        // The reply arrives asynchronously through handler, tagged with USER_INDEX_CODE; the
        // loading dialog shown next is dismissed only when that tagged reply is handled.
        HttpUtil.getInstance().postJson(Config.USER_INDEX_URL,json.toString(),Config.USER_INDEX_CODE,"",handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val result = msg.obj as String
        // Only the user index reply is handled here; messages with any other what value are
        // ignored.
        if(msg.what==Config.USER_INDEX_CODE){
            loadingDialog!!.dismiss()
            val json = JSONObject(result)
            // For any code other than 200 the dialog is closed but the page stays as it was, and
            // stays hidden if this was the first load.
            if(json.optInt("code")==200){
                nestedScrollView.visibility = View.VISIBLE
                val data = json.optString("data")
                info = gson!!.fromJson(data, UserInfo::class.java)
                val userInfo = info.userinfo
                textUserName.text = userInfo.nickname
                ImageUtil.getInstance().loadImage(activity1!!, imageHead, info.userinfo.head_icon)
                // The balance arrives as text and is converted to a Double before being formatted
                // with df.
                textBalance.text = "￥"+df.format(userInfo.balance.toDouble())
                textCoupon.text = "${info.coupon_num} 张"
                // The service number is stored through Share as well as kept in info, which the
                // help row reads.
                Share.saveKfMobile(activity1!!,info.kefu_mobile)
                // The tip is hidden only when is_car equals 1; any other value shows it.
                if(info.is_car==1){
                    text_car_tips.visibility = View.GONE
                }else{
                    text_car_tips.visibility = View.VISIBLE
                }
                // Without score_info the grade, gap and score views keep their earlier text, and
                // the points row does nothing when tapped.
                if(info.score_info!=null){
                    //gap_score  next_level  now_score  level
                    text_grade.text = info.score_info.level
                    textContent.text = "还差"+info.score_info.gap_score+"积分升级为“"+info.score_info.next_level+"”"
                    text_score.text = info.score_info.now_score
                }
                // Reads data again as a JSONObject to get user_type from this reply; the grade
                // panel uses this value rather than the type from Share in loadData.
                val userData = json.optJSONObject("data")
                val userType = userData.optJSONObject("userinfo").optInt("user_type")
                if(userType==1){
                    grade_layout.visibility = View.VISIBLE
                }else{
                    grade_layout.visibility = View.GONE
                }
                // company_info is optional; the admin mobile is saved only when the key is
                // present, so any earlier saved value is left as it is otherwise.
                if(userData.has("company_info")){
                    val mobile = userData.optJSONObject("company_info").optString("mobile")
                    Share.saveAdminMobile(activity1!!,mobile)
                }
            }
        }
    }
}
