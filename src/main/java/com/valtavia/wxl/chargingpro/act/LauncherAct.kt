/*
 * Shows a splash screen, fetches a launcher banner and then moves on to MainActivity. The banner
 * reply reaches handler, which keeps the first entry in mLauncherObj, loads its icon and only then
 * reveals and starts the skip countdown. When the countdown runs out or the button is tapped,
 * onSkipAction leaves; tapping the image opens the banner link instead.
 */
package com.valtavia.wxl.chargingpro.act

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.view.View
import com.valtavia.wxl.chargingpro.MainActivity
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.weight.CircleTextProgressbar
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.act_launcher.*
import org.json.JSONException
import org.json.JSONObject

class LauncherAct:ProActivity() {

    /**
     * First entry of the banner reply's data array; stays null when no entry arrived, which the
     * image click and onResume both check.
     */
    var mLauncherObj:JSONObject?=null
    override fun initView() {
        // A 3000 ms countdown is set up but stays hidden and stopped until the banner reply
        // arrives.
        tv_skip.setTimeMillis(3000)
        tv_skip.setText("跳过")
        tv_skip.setProgressColor(Color.parseColor("#55ed97"))
        tv_skip.setInCircleColor(Color.parseColor("#70000000"))
        tv_skip.setOutLineColor(Color.parseColor("#70000000"))

        tv_skip.visibility= View.GONE

    }

    override fun initData() {

        loadLauncherImgAction();

    }

    override fun initListener() {
        img_launcher.setOnClickListener {
            // optString yields an empty string for a missing key, so entries without a link are
            // ignored by the length check below.
            val linkUrl=mLauncherObj?.optString("url") ?: return@setOnClickListener
            if(linkUrl.length>0){

                if (!linkUrl.startsWith("http")) {
                    showToastShort("链接有误")
                } else {
                    // Stopped so the splash does not jump to MainActivity while the link is open.
                    tv_skip.stop()
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(linkUrl)
                    this.startActivity(intent)
                }

            }

        }
        tv_skip.setCountdownProgressListener(1, object : CircleTextProgressbar.OnCountdownProgressListener {
            override fun onProgress(what: Int, progress: Int) {
                // Progress 0 means the countdown has run out, leading to the same exit as a tap.
                if (progress == 0) {
                    onSkipAction()

                }
            }
        })

        tv_skip.setOnClickListener{
            onSkipAction()

        }

    }


    override fun onResume(){
        super.onResume()
        // Restart a short countdown when coming back, e.g. from the opened link
        if(mLauncherObj!=null){
            // Only 1000 ms this time, so coming back from the link leaves the splash quickly.
            tv_skip.setTimeMillis(1000)
            tv_skip.reStart()
        }
    }
    private fun onSkipAction(){
        tv_skip.stop()
        onIntent(MainActivity::class.java)
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }


    private fun loadLauncherImgAction() {
        val jb = JSONObject()
        jb.put("type", 1)

        HttpUtil.getInstance().postJson(Config.GET_BANNER_URL, jb.toString(), Config.GET_BANNER_CODE, "", handler);
        loadingDialog!!.show()
    }
    override fun handler(msg: Message) {
        loadingDialog!!.dismiss()
        val result = msg.obj as String
        when (msg.what) {
            Config.GET_BANNER_CODE -> {
                // A body that is not JSON, such as an error page, is taken as no banner.
                val jb = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
                if (jb.optInt("code") == 200) {

                    val ja = jb.optJSONArray("data")
                    if (ja != null && ja.length() > 0) {


                        val jo = ja.optJSONObject(0)
                        mLauncherObj=jo

                        val iconUrl=jo.optString("icon")
                        ImageUtil.getInstance()
                                .loadImage(context, img_launcher, iconUrl);


                    }
                }

                // Runs for any reply with this code, so the countdown starts whether or not a
                // banner was found.
                tv_skip.visibility= View.VISIBLE
                tv_skip.reStart()
            }
        }
    }



    override fun setContentView(): Int {

        return R.layout.act_launcher
    }

}
