/*
 * Collects the invoice details for an order and posts them to the invoice apply endpoint, closing
 * the screen once the server answers with code 200. initView reads the order_info and pay_price
 * extras. In edit mode, initData fetches the saved invoice, and handler fills the form and the
 * state fields from it. Clicks set look_type (enterprise or personal) and type (email section or
 * recipient section). The submit click checks only the fields those two values need before postAdd
 * builds the request. Each request goes through HttpUtil with its own code, and handler routes
 * every reply by msg.what.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.graphics.Color
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.AddressInfoPO
import com.valtavia.wxl.chargingpro.info.PCACodePO
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.pickerview.builder.OptionsPickerBuilder
import com.wt.weiutils.pickerview.view.OptionsPickerView
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class ApplyInvoiceActivity : ProActivity() {
    /**
     * Region ids set by the picker or restored from saved details. province_id 0 means no region
     * yet, and submit with type 2 is refused until it is nonzero.
     */
    var area_id = 0
    var city_id = 0
    var province_id = 0
    /**
     * Taken from the launching intent and sent as order_info on submit; in edit mode the same
     * value also serves as the id for loading and updating the invoice.
     */
    var order_info: String = ""
    var duty_paragraph: String = ""
    var contact: String = ""
    var nickname: String = ""
    var mobile: String = ""
    var address: String = ""
    var content: String = ""

    //1企业2个人
    var look_type = 1

    //1纸质2电子
    var type = 1
    var email: String = ""

    override fun initView() {
        // A missing extra becomes the text "null" through the string template rather than a Kotlin
        // null, so later code never sees null here.
        order_info = "${intent.getStringExtra("order_info")}"
        val pay_price = "${intent.getStringExtra("pay_price")}"
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("申请发票")
        findViewById<MediumTextView>(R.id.text_price).text = "${df.format(pay_price.toDouble())}元"
    }

    override fun initData() {
        // Only in edit mode; a new request keeps the defaults look_type 1 and type 1.
        if (isEdit()) {
            loadInvoiceDetailsAction()
        }
    }

    private fun isEdit(): Boolean {
        return intent.getBooleanExtra("isEdit", false)
    }

    override fun initListener() {
        // Each option click repaints both buttons, so the last one picked is the only one
        // highlighted. It then swaps the email section and the recipient section before storing
        // type.
        findViewById<MediumTextView>(R.id.text_zhizhi).setOnClickListener {
            findViewById<MediumTextView>(R.id.text_zhizhi).setTextColor(Color.parseColor("#03AC4C"))
            findViewById<MediumTextView>(R.id.text_dianzi).setTextColor(Color.parseColor("#272727"))
            findViewById<MediumTextView>(R.id.text_zhizhi)
                .setBackgroundResource(R.drawable.btn_03ac4c_line_6_e5fff0)
            findViewById<MediumTextView>(R.id.text_dianzi)
                .setBackgroundResource(R.drawable.btn_dddddd_line_6)
            findViewById<RelativeLayout>(R.id.relative_email).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linear_shoujian).visibility = View.GONE
            type = 1
        }
        // The type 2 option is hidden at setup, but the recipient section can still appear when
        // loaded details carry type 2.
        findViewById<MediumTextView>(R.id.text_dianzi).visibility = View.INVISIBLE
        findViewById<MediumTextView>(R.id.text_dianzi).setOnClickListener {
            findViewById<MediumTextView>(R.id.text_dianzi).setTextColor(Color.parseColor("#03AC4C"))
            findViewById<MediumTextView>(R.id.text_zhizhi).setTextColor(Color.parseColor("#272727"))
            findViewById<MediumTextView>(R.id.text_dianzi)
                .setBackgroundResource(R.drawable.btn_03ac4c_line_6_e5fff0)
            findViewById<MediumTextView>(R.id.text_zhizhi)
                .setBackgroundResource(R.drawable.btn_dddddd_line_6)
            findViewById<RelativeLayout>(R.id.relative_email).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linear_shoujian).visibility = View.VISIBLE
            type = 2
        }

        // Each entry only stores look_type; checkView does all the view switching.
        findViewById<LinearLayout>(R.id.linear_enterprise).setOnClickListener {
            look_type = 1
            checkView()
        }
        findViewById<LinearLayout>(R.id.linear_personal).setOnClickListener {
            look_type = 2
            checkView()
        }

        // Reads every input at click time, then checks in order only the fields the current
        // look_type and type need. The first empty one shows its toast and ends the click without
        // sending.
        findViewById<BoldTextView>(R.id.text_submit).setOnClickListener {
            duty_paragraph = findViewById<MediumEditView>(R.id.edit_duty_paragraph).text.toString()
            email = findViewById<MediumEditView>(R.id.edit_email).text.toString()
            nickname = findViewById<MediumEditView>(R.id.edit_nickname).text.toString()
            mobile = findViewById<MediumEditView>(R.id.edit_mobile).text.toString()
            address = findViewById<MediumEditView>(R.id.edit_address).text.toString()
            // The contact value comes from a different input per look_type, but both are sent
            // under the same contact key.
            if (look_type == 1) {
                contact = findViewById<MediumEditView>(R.id.edit_contact).text.toString()
                if (contact == "") {
                    showToastShort("请输入企业名称")
                    return@setOnClickListener
                }
                if (duty_paragraph == "") {
                    showToastShort("请输入发票税号")
                    return@setOnClickListener
                }
            } else {
                contact = findViewById<MediumEditView>(R.id.edit_username).text.toString()
                if (contact == "") {
                    showToastShort("请输入个人姓名")
                    return@setOnClickListener
                }
            }
            if (type == 2) {
                if (nickname == "") {
                    showToastShort("请输入收件人姓名")
                    return@setOnClickListener
                }
                if (mobile == "") {
                    showToastShort("请输入联系电话")
                    return@setOnClickListener
                }
                // The region is checked by province_id, not by the text_city label, so either a
                // picker choice or restored details satisfies it.
                if (province_id == 0) {
                    showToastShort("请选择收件地区")
                    return@setOnClickListener
                }
                if (address == "") {
                    showToastShort("请输入详细地址")
                    return@setOnClickListener
                }
            } else {
                if (email == "") {
                    showToastShort("请输入收票邮箱")
                    return@setOnClickListener
                }
            }
            postAdd()
        }
        // The zone list is fetched only while provinceItems is empty. Its reply opens the picker
        // itself, and later clicks reuse the cached lists.
        findViewById<MediumTextView>(R.id.text_city).setOnClickListener {
            if (provinceItems.size == 0) {
                getZoneListAction()
            } else {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }
        }
    }


    /**
     * Resets both icons and both name sections first, then turns on the pair for look_type. Any
     * value other than 1 shows the personal section.
     */
    fun checkView() {
        findViewById<ImageView>(R.id.image_enterprise).setImageResource(R.drawable.discount_not)
        findViewById<ImageView>(R.id.image_personal).setImageResource(R.drawable.discount_not)

        findViewById<RelativeLayout>(R.id.relative_person).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linear_qiye_name).visibility = View.GONE

        if (look_type == 1) {
            findViewById<ImageView>(R.id.image_enterprise).setImageResource(R.drawable.discount)
            findViewById<LinearLayout>(R.id.linear_qiye_name).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.image_personal).setImageResource(R.drawable.discount)
            findViewById<RelativeLayout>(R.id.relative_person).visibility = View.VISIBLE
        }
    }


    /**
     * The body mirrors the checked state. The key type is always sent as 2, and the user's choice
     * goes in type_invoice.
     */
    private fun postAdd() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("order_info", order_info)
        jsonObject.put("type", 2)
        jsonObject.put("type_invoice", type)
        jsonObject.put("look_type", look_type)
        jsonObject.put("contact", contact)
        jsonObject.put("duty_paragraph", duty_paragraph)

        // The tax number goes with either kind. With type 1 only the email is added; the
        // recipient and region fields go only with type 2.
        if (type == 1) {
            jsonObject.put("email", email)
        } else {
            jsonObject.put("nickname", nickname)
            jsonObject.put("mobile", mobile)
            jsonObject.put("province_id", province_id)
            jsonObject.put("city_id", city_id)
            jsonObject.put("area_id", area_id)
            jsonObject.put("address", address)
            jsonObject.put("content", content)
        }
        // In edit mode order_info also goes out as id, the same value loadInvoiceDetailsAction
        // used to fetch the record.
        if (isEdit()) {
            jsonObject.put("id", order_info)
        }
        // The reply arrives later in handler under INVOICE_APPLY_CODE, where the loading dialog
        // shown next is dismissed.
        HttpUtil.getInstance().postJson(
            Config.INVOICE_APPLY_URL, jsonObject.toString(), Config.INVOICE_APPLY_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    private fun loadInvoiceDetailsAction() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("id", order_info)
        // The reply is handled under INVOICE_DETAILS_CODE, which refills the form and the id
        // fields.
        HttpUtil.getInstance().postJson(
            Config.INVOICE_DETAILS_URL, jsonObject.toString(), Config.INVOICE_DETAILS_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    private fun getZoneListAction() {
        val jsonObject = JSONObject()
        // Sent with an empty JSON object as body; no token or uid is included.
        HttpUtil.getInstance().postJson(
            Config.ZONE_LIST_URL, jsonObject.toString(), Config.ZONE_LIST_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    /**
     * Parallel lists for the picker: cityItems[i] holds the cities of provinceItems[i], and
     * areaItems[i][j] holds the districts of cityItems[i][j]. The picker callback relies on that
     * shape to index them.
     */
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    var cityItems: MutableList<MutableList<AddressInfoPO>> = ArrayList()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = ArrayList()

    private fun showOptionsDialog(
        provinceItems: List<AddressInfoPO>,
        cityItems: List<MutableList<AddressInfoPO>>,
        areaItems: List<MutableList<MutableList<AddressInfoPO>>>
    ) {
        // The callback gets the three selected indexes. For example, indexes 0, 2, 1 set
        // province_id from provinceItems[0], city_id from cityItems[0][2] and area_id from
        // areaItems[0][2][1]. text_city then shows the three names joined by single spaces.
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(
            context
        ) { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
            var tx: String = ""

            if (provinceItems.size > 0) {
                province_id = provinceItems[options1].id
                tx = provinceItems[options1].name
            }
            // For a province with an empty city list, no city name is added and city_id is not set
            // here.
            if (cityItems[options1].size > 0) {
                city_id = cityItems[options1][option2].id
                tx = tx + " " + cityItems[options1][option2].name
            }

            // A city, or a province without cities, may have no third level. Then area_id is set to
            // -1 rather than 0, so a completed pick without districts stays distinct from the unset
            // default.
            if (cityItems[options1].size > 0 && areaItems[options1][option2].size > 0) {
                area_id = areaItems[options1][option2][options3].id
                tx = tx + " " + areaItems[options1][option2][options3].name
            } else {
                area_id = -1
            }
            findViewById<MediumTextView>(R.id.text_city).text = tx
        }
            .setTitleText("选择收件地区").setTitleColor(
                Color.parseColor(
                    "#999999"
                )
            )
            .setSubmitColor(ContextCompat.getColor(this, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(this, R.color.black))
            .setDividerColor(
                ContextCompat.getColor(
                    this,
                    R.color.line_color
                )
            )
            .setTextColorCenter(ContextCompat.getColor(this, R.color.theme_color))
            .setContentTextSize(20)
            .build()
        // setPicker links the three levels, so the second and third wheels follow the selection of
        // the first.
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        pvOptions.show()
    }

    /**
     * Every reply dismisses the loading dialog first, whatever its request code. Only replies
     * whose JSON code is 200 change anything; other codes leave the screen as it is with no
     * message.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        loadingDialog!!.dismiss()
        if (msg.what == Config.ZONE_LIST_CODE) {
            val json = JSONObject(obj)
            if (json.optInt("code") == 200) {
                val gson = Gson()
                val data = json.getString("data")
                // The TypeToken keeps the element type of the generic list so Gson builds
                // PCACodePO objects.
                val modelType = object : TypeToken<List<PCACodePO>>() {}.type
                val provinceList = gson.fromJson<List<PCACodePO>>(data, modelType)
                for (po in provinceList) {
                    val cityList = ArrayList<AddressInfoPO>()
                    val areaLists = ArrayList<MutableList<AddressInfoPO>>()
                    // Cities are cut down to new id-and-name entries, while each district is added
                    // as delivered. A province without cities still gets empty lists at its index,
                    // which keeps the three lists aligned.
                    for (city in po.two_list) {
                        cityList.add(AddressInfoPO(city.id, city.name))
                        val areaList = ArrayList<AddressInfoPO>()
                        for (area in city.three_list) {
                            areaList.add(area)
                        }
                        areaLists.add(areaList)
                    }
                    // The province is added only after its nested lists are built, so all three
                    // lists grow by one entry together.
                    provinceItems.add(AddressInfoPO(po.id, po.name))
                    cityItems.add(cityList)
                    areaItems.add(areaLists)
                }
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }
        } else if (msg.what == Config.INVOICE_APPLY_CODE) {
            val json = JSONObject(obj)
            if (json.optInt("code") == 200) {
                // Closes the screen only on success; a failed apply keeps the form filled so it
                // can be sent again.
                finish()
            }
        } else if (msg.what == Config.INVOICE_DETAILS_CODE) {
            val json = JSONObject(obj)
            if (json.optInt("code") == 200) {
                val data = json.optJSONObject("data")
                // The saved record uses the key type, while submit sends type_invoice. Values 1
                // and 2 apply the same view changes as the two option clicks.
                type = data.optInt("type")
                if (type == 2) {
                    findViewById<MediumTextView>(R.id.text_dianzi).setTextColor(Color.parseColor("#03AC4C"))
                    findViewById<MediumTextView>(R.id.text_zhizhi).setTextColor(Color.parseColor("#272727"))
                    findViewById<MediumTextView>(R.id.text_dianzi).setBackgroundResource(R.drawable.btn_03ac4c_line_6_e5fff0)
                    findViewById<MediumTextView>(R.id.text_zhizhi).setBackgroundResource(R.drawable.btn_dddddd_line_6)
                    findViewById<RelativeLayout>(R.id.relative_email).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_shoujian).visibility = View.VISIBLE

                    findViewById<MediumEditView>(R.id.edit_nickname).setText(data.optString("nickname"))
                    findViewById<MediumEditView>(R.id.edit_mobile).setText(data.optString("mobile"))
                    // The saved region is shown as the single area string from the server rather
                    // than being rebuilt from the picker lists.
                    findViewById<MediumTextView>(R.id.text_city).text = data.optString("area")
                    findViewById<MediumEditView>(R.id.edit_address).setText(data.optString("address"))

                    // Restoring the ids lets an unchanged edit pass the province_id check without
                    // opening the picker.
                    province_id = data.optInt("province_id")
                    city_id = data.optInt("city_id")
                    area_id = data.optInt("area_id")

                } else if (type == 1) {
                    findViewById<MediumTextView>(R.id.text_zhizhi).setTextColor(Color.parseColor("#03AC4C"))
                    findViewById<MediumTextView>(R.id.text_dianzi).setTextColor(Color.parseColor("#272727"))
                    findViewById<MediumTextView>(R.id.text_zhizhi).setBackgroundResource(R.drawable.btn_03ac4c_line_6_e5fff0)
                    findViewById<MediumTextView>(R.id.text_dianzi).setBackgroundResource(R.drawable.btn_dddddd_line_6)
                    findViewById<RelativeLayout>(R.id.relative_email).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_shoujian).visibility = View.GONE
                    findViewById<MediumEditView>(R.id.edit_email).setText(data.optString("email"))
                }

                // look_type is restored before checkView, so the matching name section is visible
                // when its input is filled just below.
                look_type = data.optInt("look_type")
                checkView()
                if (look_type == 1) {
                    findViewById<MediumEditView>(R.id.edit_contact).setText(data.optString("contact"))
                    findViewById<MediumEditView>(R.id.edit_duty_paragraph).setText(data.optString("duty_paragraph"))
                } else {
                    // For personal invoices the saved contact goes into the personal name input,
                    // and the tax number input is left as it was.
                    findViewById<MediumEditView>(R.id.edit_username).setText(data.optString("contact"))
                }
                // Replaces the price shown from pay_price with the saved total_price.
                findViewById<MediumTextView>(R.id.text_price).text = "${df.format(data.optDouble("total_price"))}元"
            }
        }
    }

    /**
     * Supplies the layout that ProActivity inflates; every findViewById id above must exist in it.
     */
    override fun setContentView(): Int = R.layout.act_apply_invoice


}
