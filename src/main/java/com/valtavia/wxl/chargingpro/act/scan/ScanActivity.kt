/*
 * Scans a charging pile QR code with a ZXing camera view, takes the pile number from the decoded
 * text and asks the server for that pile's details before opening the detail screen. The camera
 * and recognition start in onStart and stop in onStop. A scan result stops recognition and stores
 * the number in mScanResult, which loadPileDetailsAction sends and handler reads back when the
 * reply arrives. A failed lookup restarts recognition after one second, and a camera error closes
 * the screen with result 9999.
 */
package com.valtavia.wxl.chargingpro.act.scan

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.LinearLayout

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.main.PileDetailActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.HHLog
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class ScanActivity : ProActivity(), QRCodeView.Delegate {

    /**
     * Tracks whether the torch is on. It starts false, and each tap on the flashlight row flips
     * it, which decides whether the light is opened or closed and which label is shown.
     */
    private var isOpenFlashlight = false
    /**
     * Holds the last extracted pile number between the scan callback and the server reply, where
     * it is passed on as the "number" extra.
     */
    private var mScanResult=""


    override fun setContentView(): Int {
        return R.layout.act_scan
    }

    override fun initView() {
    }

    override fun initListener() {
        findViewById<ZXingView>(R.id.zXingView).setDelegate(this)

        findViewById<MediumTextView>(R.id.text_number).setOnClickListener {
            onIntent(InputNumberActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.flashlight_layout).setOnClickListener {
            isOpenFlashlight = !isOpenFlashlight
            if (isOpenFlashlight) {
                findViewById<ZXingView>(R.id.zXingView).openFlashlight() // 打开闪光灯
                findViewById<MediumTextView>(R.id.text_flashlight).text="关灯"
            } else {
                findViewById<ZXingView>(R.id.zXingView).closeFlashlight() // 关闭闪光灯
                findViewById<MediumTextView>(R.id.text_flashlight).text="开灯"
            }
        }
    }

    override fun initData() {
        setStatusBar(R.color.black3)
        titleBar!!.setTitle("扫码充电")
        titleBar!!.setLeftIcon(com.valtavia.wxl.chargingpro.R.mipmap.icon_return_white)
        titleBar!!.setTitleColor(Color.parseColor("#ffffff"))
    }




    override fun onScanQRCodeSuccess(result: String) {  //这里返回了扫描的结果
        // Recognition is halted first so that no further result can overwrite mScanResult while
        // the detail request is pending. Handler restarts it only after a failed lookup.
        findViewById<ZXingView>(R.id.zXingView).stopSpot()
        HHLog.e("toby", "扫描结果，result：$result")


        // Only the text after "gun_number=" up to the next "&" is kept. For example,
        // "…?a=1&gun_number=A01&b=2" gives "A01". A code without "gun_number=" is used whole as
        // the number.
        if (result.contains("gun_number=")) {
            mScanResult = result.substringAfter("gun_number=").substringBefore("&")
        } else {
            //扫码输入
            mScanResult = result
        }

        loadPileDetailsAction()


    }

    override fun onScanQRCodeOpenCameraError() {
        showToastShort("相机打开出错！")
        // The 500 ms delay lets the toast appear before the screen closes with result code 9999.
        Handler().postDelayed({
            setResult(9999)
            finish()
        }, 500)
    }


    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }


    override fun onStart() {
        super.onStart()
        // The camera must be started before recognition and the scan frame are turned on.
        findViewById<ZXingView>(R.id.zXingView).startCamera()
        findViewById<ZXingView>(R.id.zXingView).startSpotAndShowRect()
    }

    //加载桩端详情
    private fun loadPileDetailsAction() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("number", mScanResult)
        HttpUtil.getInstance().postJson(Config.PILE_DETAIL_URL, json.toString(), Config.PILE_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Only replies tagged PILE_DETAIL_CODE are handled, and the cast assumes msg.obj is the
     * response text. A code of 200 opens the detail screen with the scanned number, while any
     * other code resumes scanning after 1000 ms.
     */
    override fun handler(msg: Message) {
        val data = msg.obj as String
        if (msg.what == Config.PILE_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(data)
            if (json.optInt("code") == 200) {
                val bundle = Bundle()  //这里传递了桩号
                bundle.putString("number", mScanResult)
                onIntent(PileDetailActivity::class.java, bundle)
                finish()
            }else{
                Handler().postDelayed({
                    findViewById<ZXingView>(R.id.zXingView).startSpot() // 延迟1秒
                }, 1000)
            }
        }
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zXingView).stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zXingView).onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    override
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
