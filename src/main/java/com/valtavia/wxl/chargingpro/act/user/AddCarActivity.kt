/*
 * Shows a form for adding a vehicle, or for editing one when an "id" extra is passed, and posts it
 * to the server. initData reads the id and, if it is nonzero, fetches the car and fills the fields
 * and default checkbox from the reply. The submit button copies the fields into the activity's
 * properties and calls addCar, which includes the id only in edit mode. On a 200 reply the result
 * handler builds a CarInfo from the stored fields and the id returned by the server, and hands it
 * back with result code 9999.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class AddCarActivity : ProActivity() {

    /**
     * Zero means a new car. Any other value is the car being edited, and it is sent both to load
     * its details and with the save request.
     */
    var id: Int = 0

    var number: String = ""
    var model: String = ""
    var brand: String = ""

    /**
     * Default flag as sent to the server: 1 shows check_not, 2 shows check_yes, and a new car
     * starts at 1.
     */
    var is_default = 1

    override fun setContentView(): Int {
        return R.layout.act_add_car
    }

    override fun initView() {

        setStatusBar(R.color.app_bg)

        titleBar!!.setTitle("添加车辆")

        // The brand and model rows are hidden, yet their fields are still read on submit and
        // copied into the returned CarInfo, though addCar does not send them.
        findViewById<RelativeLayout>(R.id.brandLayout).visibility = View.GONE
        findViewById<View>(R.id.brandLine).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.modelLayout).visibility = View.GONE
        findViewById<View>(R.id.modelLine).visibility = View.GONE
    }

    override fun initData() {
        id = intent.getIntExtra("id", 0)
        if (id != 0) {
            loadCarDetailsAction()
        }
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            number = findViewById<MediumEditView>(R.id.edit_number).text.toString()
            brand = findViewById<MediumEditView>(R.id.edit_brand).text.toString()
            model = findViewById<MediumEditView>(R.id.edit_model).text.toString()
            // Only an empty plate blocks the request; a plate of spaces alone is sent as is.
            if (number == "") {
                showToastShort("请输入车牌号")
                return@setOnClickListener
            }
            addCar()
        }

        findViewById<ImageView>(R.id.image_default).setOnClickListener {
            // Flips between the two flag values. Any value other than 2, such as one loaded from
            // the server, becomes 2 on the first tap.
            if (is_default == 2) {
                is_default = 1
                findViewById<ImageView>(R.id.image_default).setImageResource(R.drawable.check_not)
            } else {
                is_default = 2
                findViewById<ImageView>(R.id.image_default).setImageResource(R.drawable.check_yes)
            }
        }
    }

    private fun addCar() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("car_number", number)
        json.put("is_default", is_default)
        if (id != 0) {
            json.put("id", id)
        }
        HttpUtil.getInstance().postJson(Config.CAR_ADD_URL, json.toString(), Config.CAR_ADD_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun loadCarDetailsAction() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("car_id", id)
        HttpUtil.getInstance().postJson(Config.CAR_DETAIL_URL, json.toString(), Config.CAR_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val data = msg.obj as String
        val json: JSONObject
        val info: CarInfo
        when (msg.what) {
            Config.CAR_DETAIL_CODE -> {
                loadingDialog!!.dismiss()
                json = JSONObject(data)
                if (json.optInt("code") == 200) {
                    info = gson!!.fromJson(json.optString("data"), CarInfo::class.java)
                    findViewById<MediumEditView>(R.id.edit_brand).setText(info.car_brand)
                    findViewById<MediumEditView>(R.id.edit_model).setText(info.car_model)
                    findViewById<MediumEditView>(R.id.edit_number).setText(info.car_number)
                    // The loaded flag replaces the local one, so a save without touching the
                    // checkbox keeps the server's setting.
                    is_default = info.is_default
                    if (is_default == 2) {
                        findViewById<ImageView>(R.id.image_default).setImageResource(R.drawable.check_yes)
                    } else {
                        findViewById<ImageView>(R.id.image_default).setImageResource(R.drawable.check_not)
                    }
                }
            }
            Config.CAR_ADD_CODE -> {
                loadingDialog!!.dismiss()
                json = JSONObject(data)
                if (json.optInt("code") == 200) {
                    showToastShort("添加成功")
                    // The returned object carries no default flag; only the id, plate, brand and
                    // model are set.
                    info = CarInfo().apply {
                        id = json.optJSONObject("data").optInt("id")
                        car_number = number
                        car_brand = brand
                        car_model = model
                    }
                    val intent = Intent().apply {
                        putExtra("info", info)
                    }
                    setResult(9999, intent)
                    finish()
                }
            }
        }
    }
}
