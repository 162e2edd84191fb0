/*
 * Shows the start-charging screen, where one checkbox switches between charging until full and
 * charging by amount or time. Each tap flips is_full, swaps the check image and hides the price
 * section only in full mode. handler casts the reply but handles no message codes, and getNumber
 * reads the number extra, falling back to an empty string.
 */
package com.valtavia.wxl.chargingpro.act.scan

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.ProActivity

/**
 * 开启充电
 *
 */
class OpenChargeActivity : ProActivity() {
    /**
     * Starts true, so the first tap switches to amount or time mode and shows relative_price.
     */
    var is_full: Boolean = true
    override fun setContentView(): Int {
        return R.layout.act_open_charge
    }

    override fun initData() {
    }

    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("开启充电")
        titleBar!!.setRightIcon(R.drawable.user_kefu)
    }

    override fun initListener() {
        //充电方式 true:充满为止 false:按金额/时间充电
        findViewById<ImageView>(R.id.image_check).setOnClickListener {
            is_full = !is_full
            if (is_full) {
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.check_yes)
                findViewById<RelativeLayout>(R.id.relative_price).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.image_check).setImageResource(R.drawable.check_not)
                findViewById<RelativeLayout>(R.id.relative_price).visibility = View.VISIBLE
            }
        }
    }


    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
        }
    }

    fun getNumber(): String {
        val bundle: Bundle? = intent.extras
        return if (bundle != null) {
            bundle.getString("number", "")
        } else ""
    }
}
