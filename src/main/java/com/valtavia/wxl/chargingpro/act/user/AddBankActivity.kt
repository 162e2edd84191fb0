/*
 * Collects a bank card's bank type, opening region, branch, holder and number, validates them, and
 * posts them to the save endpoint. When the intent carries a nonzero "id", it first fetches that
 * card and fills the form, and the save request then includes the id. Every request goes through
 * HttpUtil with a request code, and its reply comes back in handler, which picks a branch by
 * msg.what. Bank types and the province/city/area tree are fetched on the first tap of their row
 * and kept in fields, and later taps reuse them. The two pickers write their choices into the id
 * fields that the submit listener checks before addBank runs.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.adapter.user.ChooseBankAdapter
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.AddressInfoPO
import com.valtavia.wxl.chargingpro.info.BankInfo
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.info.PCACodePO
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumEditView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.listener.ItemClickListener
import com.wt.weiutils.pickerview.builder.OptionsPickerBuilder
import com.wt.weiutils.pickerview.view.OptionsPickerView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import org.json.JSONObject

class AddBankActivity : ProActivity() {
    /**
     * Set from the intent in initData. A nonzero value makes initData call getInfo and makes
     * addBank send an "id" key.
     */
    var id = 0 // id!=0编辑，id==0新增
    /**
     * Assigned only in the BANK_DETAIL_CODE branch of handler, and read only there. Reading it
     * before that reply has arrived throws UninitializedPropertyAccessException.
     */
    lateinit var info: BankInfo
    var bank_id = 0     //银行行id
    var province_id = 0 //开户省份
    var city_id = 0     //开户地区
    var area_id = 0     //开户地级市
    var bank_name = ""  //银行名称
    var branch_name = ""    //支行名称
    var cardholder = ""     //持卡人姓名
    var card_number = ""    //银行卡号
    /**
     * The image_default listener flips this between 2 and 1 and swaps the drawable to match. The
     * detail reply overwrites it with the stored value.
     */
    var is_default = 2      //是否是默认银行，1否，2是
    var icon = ""
    var dialog_tips: Dialog? = null
    /**
     * Stays empty until a BANK_TYPE_CODE reply arrives. The bank row listener uses its size to
     * choose between fetching and reopening the dialog. The same list is passed to every dialog,
     * so row marks carry over between openings.
     */
    var bankTypeList = ArrayList<MessageInfo>()

    override fun setContentView(): Int {
        return R.layout.act_add_bank
    }

    override fun initView() {
        setStatusBar(R.color.app_bg)
        titleBar!!.setTitle("新增银行卡")
    }

    override fun initData() {
        // A missing extra gives 0, which means add mode.
        id = intent.getIntExtra("id", 0)
        if (id != 0) {
            getInfo()
        }
    }

    override fun initListener() {
        //提交信息
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            // The edit fields are read at click time, so they pick up typing done after the detail
            // reply prefilled them.
            branch_name = findViewById<MediumEditView>(R.id.edit_branch_name).text.toString()
            cardholder = findViewById<MediumEditView>(R.id.edit_cardholder).text.toString()
            card_number = findViewById<MediumEditView>(R.id.edit_card_number).text.toString()

            // Checks run in order, and the first one that fails shows its toast and stops, so
            // nothing is sent. 0 is the starting value of bank_id and province_id and means
            // nothing was picked.
            if (bank_id == 0) {
                showToastShort("请选择银行类型")
                return@setOnClickListener
            }
            // Only the province is required here. city_id and area_id are sent as they are, and
            // area_id may be -1 from the picker.
            if (province_id == 0) {
                showToastShort("请选择开户地区")
                return@setOnClickListener
            }
            if (branch_name == "") {
                showToastShort("请输入支行名称")
                return@setOnClickListener
            }
            if (cardholder == "") {
                showToastShort("请输入持卡人姓名")
                return@setOnClickListener
            }
            if (card_number == "") {
                showToastShort("请输入银行卡的卡号")
                return@setOnClickListener
            }
            // Only the length is checked. A 15-character number is rejected, while 16 or more
            // characters pass.
            if (card_number.length < 16) {
                showToastShort("请输入正确的银行卡号")
                return@setOnClickListener
            }
            addBank()
        }

        //设置默认账户
        findViewById<ImageView>(R.id.image_default).setOnClickListener {
            if (is_default == 2) {
                is_default = 1
                findViewById<ImageView>(R.id.image_default).setImageResource(R.drawable.bank_not)
            } else {
                is_default = 2
                findViewById<ImageView>(R.id.image_default)
                    .setImageResource(R.drawable.bank_choose)
            }
        }

        //选择银行类型
        findViewById<RelativeLayout>(R.id.relative_choose_bank).setOnClickListener {
            // On the fetch path, handler opens dialogBank once the reply arrives, so either branch
            // ends with the dialog shown.
            if (bankTypeList.size == 0) {
                getBankType()
            } else {
                dialogBank(bankTypeList)
            }
        }

        //选择所在城市
        findViewById<RelativeLayout>(R.id.relativeCity).setOnClickListener {
            // On the first tap the zone reply fills the three lists and opens the picker. Later
            // taps skip the request.
            if (provinceItems.size == 0) {
                getZoneListAction()
            } else {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }
        }
    }

    //添加银行卡
    private fun addBank() {
        // The body is built from the activity fields as they stand. The submit listener refreshed
        // the three text fields, while the ids come from the pickers or the detail reply.
        val params = JSONObject()
        params.put("token", Share.getToken(this@AddBankActivity))
        params.put("uid", Share.getUid(this@AddBankActivity))
        params.put("province_id", province_id)
        params.put("city_id", city_id)
        params.put("area_id", area_id)
        params.put("bank_id", bank_id)
        params.put("branch_name", branch_name)
        params.put("cardholder", cardholder)
        params.put("card_number", card_number)
        params.put("is_default", is_default)

        // In add mode the body has no id key at all.
        if (id != 0) {
            params.put("id", id)
        }
        HttpUtil.getInstance()
            .postJson(Config.BANK_ADD_URL, params.toString(), Config.BANK_ADD_CODE, "", handler)
        // The loading dialog is closed in handler's BANK_ADD_CODE branch, whatever code the reply
        // carries.
        loadingDialog!!.show()
    }

    //银行卡详情
    private fun getInfo() {
        val params = JSONObject()
        params.put("token", Share.getToken(this@AddBankActivity))
        params.put("uid", Share.getUid(this@AddBankActivity))
        // The card id from the intent is sent under the key "bank_id". It is not the bank-type id
        // held in the bank_id field.
        params.put("bank_id", id)
        HttpUtil.getInstance()
            .postJson(Config.BANK_DETAIL_URL, params.toString(), Config.BANK_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    var cityItems: MutableList<MutableList<AddressInfoPO>> = ArrayList()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = ArrayList()

    //获取省市区
    private fun getZoneListAction() {
        val params = JSONObject()
        // The zone request sends an empty JSON object, with no token or uid.
        HttpUtil.getInstance().postJson(Config.ZONE_LIST_URL, params.toString(), Config.ZONE_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    //获取银行卡类型
    private fun getBankType() {
        val params = JSONObject()
        HttpUtil.getInstance()
            .postJson(Config.BANK_TYPE_URL, params.toString(), Config.BANK_TYPE_CODE, "", handler)
        loadingDialog!!.show()
    }

    //银行卡列表
    private fun dialogBank(collectList: ArrayList<MessageInfo>) {
        val v = layoutInflater.inflate(R.layout.dialog_choose_bank, null)
        // A new dialog is built on each call and replaces the one held in dialog_tips.
        dialog_tips = AlertDialog.Builder(this@AddBankActivity).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // setContentView comes after show, so the custom view replaces the layout the alert
        // installs when it is shown.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(v)
        dialog_tips!!.setCanceledOnTouchOutside(true) //点击外部区域关闭
        val d = windowManager.defaultDisplay
        val dialog_params = dialog_tips!!.window!!.attributes
        // The dialog spans the full display width, and a y offset equal to the display height
        // pushes it toward the bottom edge.
        dialog_params.width = d.width
        dialog_params.y = d.height
        dialog_tips!!.window!!.attributes = dialog_params
        v.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(this@AddBankActivity)
        val adapter = ChooseBankAdapter(this@AddBankActivity, collectList)
        v.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Single selection: only the tapped row gets status 1. textSure takes the marked
                // row into bank_id, bank_name and icon, so closing the dialog keeps the bank shown.
                for (i in collectList.indices) {
                    if (i == position) {
                        collectList[i].status = 1
                    } else {
                        collectList[i].status = 0
                    }
                }
                // Every row is redrawn so the old mark clears and the new one appears.
                adapter.notifyDataSetChanged()
            }

            override fun onLongClick(position: Int) {}
        })

        v.findViewById<ImageView>(R.id.imageClose).setOnClickListener { dialog_tips!!.dismiss() }

        v.findViewById<MediumTextView>(R.id.textSure).setOnClickListener {
            // No marked row means no bank was tapped in the list, nor loaded from the card.
            val chosen = collectList.firstOrNull { it.status == 1 }
            if (chosen == null) {
                showToastShort("请选择银行类型")
                return@setOnClickListener
            }
            // These fields feed the submit check and addBank. bank_name and icon only update the
            // row shown on screen.
            bank_id = chosen.id
            bank_name = chosen.title
            icon = chosen.icon
            findViewById<MediumTextView>(R.id.textNoBank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearYesBank).visibility = View.VISIBLE

            ImageUtil.getInstance().loadImage(this@AddBankActivity, findViewById(R.id.image_bank), icon)
            findViewById<MediumTextView>(R.id.textBankType).text = bank_name
            dialog_tips!!.dismiss()
        }

    }

    //选择地址
    private fun showOptionsDialog(
        provinceItems: MutableList<AddressInfoPO>,
        cityItems: MutableList<MutableList<AddressInfoPO>>,
        areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>>
    ) {
        // The callback receives the chosen index in each of the three wheels. For example, indices
        // 0, 1, 2 set province_id from provinceItems[0], city_id from cityItems[0][1], and area_id
        // from areaItems[0][1][2], and the text joins the three names with spaces.
        val pvOptions: OptionsPickerView<AddressInfoPO> =
            OptionsPickerBuilder(context) { options1, options2, options3, v ->
                var tx = ""
                if (provinceItems.size > 0) {
                    province_id = provinceItems[options1].id
                    tx += provinceItems[options1].name
                }
                // Each province always has a city list (possibly empty), so cityItems[options1]
                // exists. The size checks guard the [options2] lookups.
                if (cityItems[options1].size > 0) {
                    city_id = cityItems[options1][options2].id
                    tx += " " + cityItems[options1][options2].name
                }
                // The && stops before areaItems[options1][options2] is looked up when the province
                // has no cities.
                if (cityItems[options1].size > 0 && areaItems[options1][options2].size > 0) {
                    area_id = areaItems[options1][options2][options3].id
                    tx += " " + areaItems[options1][options2][options3].name
                } else {
                    // -1 marks a city, or a province without cities, with no areas, and it is sent
                    // as area_id on submit.
                    area_id = -1
                }
                findViewById<MediumTextView>(R.id.textCity).text = tx
            }
                .setTitleText("更改所在城市")
                .setTitleColor(Color.parseColor("#999999"))
                .setSubmitColor(ContextCompat.getColor(this@AddBankActivity, R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(this@AddBankActivity, R.color.black))
                .setDividerColor(ContextCompat.getColor(this@AddBankActivity, R.color.line_color))
                .setTextColorCenter(ContextCompat.getColor(this@AddBankActivity, R.color.theme_color))
                .setContentTextSize(20)
                .build()
        // The three lists must stay aligned: cityItems[i] holds the cities of provinceItems[i],
        // and areaItems[i][j] holds the areas of cityItems[i][j].
        pvOptions.setPicker(provinceItems, cityItems, areaItems)
        pvOptions.show()
    }

    /**
     * msg.obj is cast to String for every code. Each branch closes the loading dialog first. A
     * reply whose code is not 200 leaves the screen as it is, with no message.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        if (msg.what == Config.BANK_ADD_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(json)
            if (obj.optInt("code") == 200) {
                showToastShort("保存成功")
                // Closing the activity returns to the previous screen only after a save that
                // succeeded.
                finish()
            }
        } else if (msg.what == Config.BANK_TYPE_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(json)
            if (obj.optInt("code") == 200) {
                val data = obj.optString("data")
                bankTypeList = gson!!.fromJson(data, object : TypeToken<ArrayList<MessageInfo>>() {

                }.type)

                // The current bank_id is marked so the dialog opens with it selected. In edit mode
                // that id comes from the detail reply, so textSure works without a new tap.
                for (i in bankTypeList.indices) {
                    if (bank_id == bankTypeList[i].id) {
                        bankTypeList[i].status = 1
                    } else {
                        bankTypeList[i].status = 0
                    }
                }

                dialogBank(bankTypeList)
            }
        } else if (msg.what == Config.BANK_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(json)
            if (obj.optInt("code") == 200) {
                val data = obj.optString("data")
                info = gson!!.fromJson(data, BankInfo::class.java)
                findViewById<MediumTextView>(R.id.textNoBank).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearYesBank).visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(this@AddBankActivity, findViewById(R.id.image_bank), info.icon)
                // cardholder and card_number are not copied into the fields here. The submit
                // listener reads them back from the edit fields, which are set below.
                branch_name = info.branch_name
                bank_id = info.bank_id
                province_id = info.province_id
                city_id = info.city_id
                area_id = info.area_id
                is_default = info.is_default

                findViewById<MediumTextView>(R.id.textBankType).text = info.bank_name
                findViewById<MediumTextView>(R.id.textCity).text = info.open_address
                findViewById<MediumEditView>(R.id.edit_branch_name).setText(branch_name)
                findViewById<MediumEditView>(R.id.edit_cardholder).setText(info.cardholder)
                findViewById<MediumEditView>(R.id.edit_card_number).setText(info.card_number)
                // The drawable is kept in step with the stored value, so the toggle listener flips
                // from the correct state.
                if (is_default == 2) {
                    findViewById<ImageView>(R.id.image_default)
                        .setImageResource(R.drawable.bank_choose)
                } else {
                    findViewById<ImageView>(R.id.image_default).setImageResource(R.drawable.bank_not)
                }
            }
        } else if (msg.what == Config.ZONE_LIST_CODE) {
            loadingDialog!!.dismiss()
            val obj = JSONObject(json)
            if (obj.optInt("code") == 200) {
                // getString throws JSONException if "data" is missing, where the other branches
                // use optString.
                val data = obj.getString("data")
                val zoneList: List<PCACodePO> = Gson().fromJson(data, object : TypeToken<List<PCACodePO>>() {}.type)

                // Entries are appended to the class-level lists, one per zone, so later taps on
                // the city row reuse them.
                for (i in zoneList.indices) {
                    val options1Items = zoneList[i]
                    val options2Items: MutableList<AddressInfoPO> = ArrayList()
                    val options3Items: MutableList<MutableList<AddressInfoPO>> = ArrayList()

                    for (j in options1Items.two_list.indices) {
                        val options2 = options1Items.two_list[j]
                        // Each city is rebuilt from only its id and name, while its areas from
                        // three_list are added as they are.
                        val options2Name = AddressInfoPO(options2.id, options2.name)
                        options2Items.add(options2Name)
                        val options3Area: MutableList<AddressInfoPO> = ArrayList()
                        for (k in options2.three_list.indices) {
                            val options3 = options2.three_list[k]
                            options3Area.add(options3)
                        }
                        options3Items.add(options3Area)
                    }

                    provinceItems.add(AddressInfoPO(options1Items.id, options1Items.name))
                    cityItems.add(options2Items)
                    areaItems.add(options3Items)
                }
                // The picker opens right after the first load, which completes the tap that
                // started the fetch.
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }
        }
    }
}
