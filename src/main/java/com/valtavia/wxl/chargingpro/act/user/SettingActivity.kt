/*
 * Runs the settings screen: it shows the app version and cache size, reloads the user profile on
 * every resume, and handles cache clearing, nickname and head-image edits, agreement pages, logout
 * and account cancellation. Profile and edit requests go through HttpUtil and return to handler(),
 * which tells the replies apart by USER_INDEX_CODE and USER_EDIT_CODE. A head-image change runs
 * dialogPhoto, then a permission check or request, then PictureSelector under PICTURE_CODE, then
 * onActivityResult, then an upload, then sendEdit and finally fetchInfo. The fields nickname and
 * head_icon decide which of the two values sendEdit posts, so they must be set before it is
 * called.
 */
package com.valtavia.wxl.chargingpro.act.user

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.login.WebViewActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.info.UserInfo
import com.valtavia.wxl.chargingpro.utils.CleanDataUtils
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.chargingpro.utils.dialog.UserNameDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.utils.StringUtils
import com.wt.weiutils.weight.CustomPop
import org.json.JSONObject

class SettingActivity : ProActivity() {
    override fun setContentView(): Int {
        return R.layout.act_setting
    }

    /**
     * Reading the cache size can throw, so a failure is only printed and the label keeps its
     * layout text.
     */
    override fun initView() {
        setStatusBar(R.color.white)
        titleBar!!.setTitle("设置")
        findViewById<MediumTextView>(R.id.textVersion).text = "V"+getVersion()

        try {
            val info: String = CleanDataUtils.getTotalCacheSize(this)
            findViewById<MediumTextView>(R.id.text_cache).text = info
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initData() {

    }
    override fun onResume() {
        super.onResume()
        // Refetching here rather than in initData reloads the profile on first display and again
        // each time the screen returns to the foreground.
        fetchInfo()
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relativeClear).setOnClickListener {
            val dialog = TipsDialog(this@SettingActivity, object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    // The dialog reports the tapped view, and only the view with id textChange
                    // clears anything; any other tap does nothing.
                    if (v!!.id== R.id.textChange){
                        CleanDataUtils.clearAllCache(this@SettingActivity)
                        showToastShort("清除完成")
                        try {
                            // The size is read again after clearing, so the label shows what
                            // remains rather than the old total.
                            val info: String = CleanDataUtils.getTotalCacheSize(this@SettingActivity)
                            findViewById<MediumTextView>(R.id.text_cache).text = info
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }

            })
            dialog.show()
            dialog.setTips("是否清除全部缓存？")
            dialog.setSure("确定")
        }
        findViewById<RelativeLayout>(R.id.relative_security).setOnClickListener {
            onIntent(SecurityActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.relative_edit_name).setOnClickListener {
            val dialog = UserNameDialog(this@SettingActivity, object : UserNameDialog.OnClick {
                override fun click(name: String) {
                    // head_icon goes back to 0 so that sendEdit posts this nickname rather than an
                    // image id left over from an earlier upload.
                    head_icon = 0
                    nickname = name
                    sendEdit()
                }

            })
            dialog.show()
            // The field is prefilled with the name from the last profile reply, or with an empty
            // string if none has arrived yet.
            dialog.setNickname(nickname)
        }
        findViewById<RelativeLayout>(R.id.relativeHead).setOnClickListener {
            dialogPhoto()
        }
        findViewById<RelativeLayout>(R.id.relative_xieyi2).setOnClickListener {
            val intent = Intent(this@SettingActivity, WebViewActivity::class.java)
            // WebViewActivity picks its page from the "type" extra; this row passes "2" and the
            // row below passes "3".
            intent.putExtra("type", "2")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.relative_xieyi1).setOnClickListener {
            val intent = Intent(this@SettingActivity, WebViewActivity::class.java)
            intent.putExtra("type", "3")
            startActivity(intent)
        }
        findViewById<MediumTextView>(R.id.text_login_out).setOnClickListener {
            val dialog = TipsDialog(this@SettingActivity, object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    if (v!!.id== R.id.textChange){
                        // finish() after gotoLogin drops the settings screen, so Back from the
                        // login page does not return here.
                        gotoLogin()
                        finish()
                    }

                }

            })
            dialog.show()
            dialog.setTips("确定要退出登录吗？")
            dialog.setSure("确认")
        }
        findViewById<RelativeLayout>(R.id.cancelLayout).setOnClickListener {
            val dialog = TipsDialog(this@SettingActivity, object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    // Confirming cancellation takes the same route as logout: gotoLogin and then
                    // finish, with no request posted from this screen.
                    if (v!!.id== R.id.textChange){
                        gotoLogin()
                        finish()
                    }

                }

            })
            dialog.show()
            dialog.setTips("注销后示例平台所有该账号对应行为和内容都将清空，不可恢复，是否注销账号？")
            dialog.setSure("注销")
            // Only this dialog relabels the cancel button; the other two keep its default text.
            dialog.setCancel("不注销")
        }
    }

    /**
     * Holds the last name loaded by handler(), or the name just typed into UserNameDialog.
     */
    var nickname: String = ""
    /**
     * 0 means no new image; any other value is the image id returned by an upload, and it makes
     * sendEdit post that id instead of the nickname.
     */
    var head_icon: Int = 0

    /**
     * Reads versionName from PackageManager; on failure it returns fallback text, so the label
     * then shows "V" followed by that text.
     */
    fun getVersion(): String {
        return try {
            val manager = this.packageManager
            val info = manager.getPackageInfo(this.packageName, 0)
            info.versionName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            "无法获取到版本号"
        }
    }

    /**
     * Posts exactly one editable value. For example, after an upload sets head_icon to 42, the
     * body carries head_icon 42 and no nickname. The reply reaches handler() under USER_EDIT_CODE.
     */
    fun sendEdit() { //填充数据
        val obj = JSONObject()
        obj.put("token", Share.getToken(this))
        obj.put("uid", Share.getUid(this))
        if (head_icon != 0) {//头像修改
            obj.put("head_icon", head_icon)
        } else {
            obj.put("nickname", nickname)
        }
        obj.put("type", 1)
        HttpUtil.getInstance().postJson(Config.USER_EDIT_URL, obj.toString(), Config.USER_EDIT_CODE, "", handler)
        // The loading dialog stays up until handler() gets the matching reply and dismisses it.
        loadingDialog!!.show()
    }

    /**
     * Posts the token and uid; the reply arrives in handler() under USER_INDEX_CODE, which fills
     * info, nickname and the views.
     */
    private fun fetchInfo() {
        val obj = JSONObject()
        obj.put("token", Share.getToken(this))
        obj.put("uid", Share.getUid(this))
        HttpUtil.getInstance()
            .postJson(Config.USER_INDEX_URL, obj.toString(), Config.USER_INDEX_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Assigned only when a profile reply has code 200; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var info: UserInfo
    var dialog_tips: Dialog? = null

    private fun dialogPhoto() {
        val mLayoutInflater = this.layoutInflater
        val v = mLayoutInflater.inflate(R.layout.dialog_photo, null)
        // An AlertDialog installs its own content when it is first shown, so show() comes before
        // setContentView, or the custom layout would be replaced.
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(v)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val wm = this.windowManager
        val display = wm.defaultDisplay
        val params = dialog_tips!!.window!!.attributes
        // The width is set to the full screen width, and y is offset by the screen height to push
        // the sheet downward.
        params.width = display.width //设置宽度为屏幕宽度
        params.y = display.height
        dialog_tips!!.window!!.attributes = params
        val tvCancel: MediumTextView = v.findViewById(R.id.text_cancel)
        tvCancel.setOnClickListener { dialog_tips!!.dismiss() }
        val text_dialog_photo: MediumTextView = v.findViewById(R.id.text_dialog_photo)
        text_dialog_photo.setOnClickListener {
            // The camera needs CAMERA plus both storage permissions. If any is missing, they are
            // requested, and the camera then opens from onRequestPermissionsResult under
            // CAMERA_PERMISSION_CODE.
            if (checkCameraPremission()) { //设置拍照，参数
                PictureSelector.create(this) //加载
                    .openCamera(PictureMimeType.ofImage()) //设置拍照参数
                    .compress(true) //设置是否压缩
                    .forResult(PICTURE_CODE) //请求code
            } else {
                //申请权限
                ActivityCompat.requestPermissions(
                    this, arrayOf<String>(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), CustomPop.CAMERA_PERMISSION_CODE
                )
            }
            // The sheet closes in both branches, whether the camera opened or permission was
            // requested.
            dialog_tips!!.dismiss()
        }
        val text_dialog_img: MediumTextView = v.findViewById(R.id.text_dialog_img)
        text_dialog_img.setOnClickListener {
            // The gallery needs only the storage permissions; a missing one is requested under
            // PHOTO_PERMISSION_CODE, and the same picker setup is repeated after a grant.
            if (checkPhotoPremission()) { //加载图片
                PictureSelector.create(this) //加载
                    .openGallery(PictureMimeType.ofImage())
                    .minSelectNum(1) //设置最小数量
                    .previewImage(false) //设置选择图片点击预览
                    .selectionMode(1) //设置多选单选
                    .isCamera(true) //设置拍照，参数
                    .enableCrop(false) //设置可裁剪
                    .compress(true) //设置压缩
                    .glideOverride(160, 160) //设置分辨率
                    .withAspectRatio(1, 1) //设置宽高比例
                    .rotateEnabled(false) //设置是否右上角旋转选框
                    .forResult(PICTURE_CODE) //设置请求code
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf<String>(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), CustomPop.PHOTO_PERMISSION_CODE
                )
            }
            dialog_tips!!.dismiss()
        }
    }

    /**
     * Each reply string is parsed as JSON, and JSONObject throws on text that is not JSON. A code
     * other than 200 only dismisses the loading dialog and leaves the views unchanged.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        if (msg.what == Config.USER_INDEX_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            if (jsonObject.optInt("code") == 200) {
                val data = jsonObject.optString("data")
                info = gson!!.fromJson(data, UserInfo::class.java)
                nickname = info.userinfo.nickname
                // Stores the mobile number through Share before the view is updated, so other code
                // reading the account gets this value.
                Share.saveAccount(this, info.userinfo.mobile)
                findViewById<MediumTextView>(R.id.textUserName).text = nickname
                // An empty mobile is left unmasked and not shown, so textMobile keeps its layout
                // text.
                if (info.userinfo.mobile != "") {
                    findViewById<MediumTextView>(R.id.textMobile).text = StringUtils.getMaskNumber(info.userinfo.mobile)
                }
                ImageUtil.getInstance().loadImage(this, findViewById<BGAImageView>(R.id.imageHead), info.userinfo.head_icon)
            }
        } else if (msg.what == Config.USER_EDIT_CODE) {
            loadingDialog!!.dismiss()
            val jsonObject = JSONObject(result)
            val code = jsonObject.optInt("code")
            if (code == 200) {
                // A successful edit triggers a refetch, so the name and image shown come from the
                // server and not from local fields.
                fetchInfo()
            }
        }
    }
    /**
     * Request code of the camera and the gallery, from dialogPhoto and after a granted permission.
     */
    private var PICTURE_CODE = 188
    /**
     * Results are matched by index to the order of the requested permission array, for example
     * CAMERA first and then the two storage permissions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // All three grants must be present for the camera to open; one denial, or an empty array,
        // leaves the screen unchanged.
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            // an interrupted permission request delivers an empty result array
            if (grantResults.size >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) { //设置拍照，参数
                PictureSelector.create(this) //加载
                    .openCamera(PictureMimeType.ofImage()) //设置拍照参数
                    .compress(true) //设置是否压缩
                    .forResult(PICTURE_CODE) //请求code
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { //加载图片
                PictureSelector.create(this) //加载
                    .openGallery(PictureMimeType.ofImage())
                    .minSelectNum(1) //设置最小数量
                    .previewImage(false) //设置选择图片点击预览
                    .selectionMode(1) //设置多选单选
                    .isCamera(true) //设置拍照，参数
                    .enableCrop(false) //设置可裁剪
                    .compress(true) //设置压缩
                    .glideOverride(160, 160) //设置分辨率
                    .withAspectRatio(1, 1) //设置宽高比例
                    .rotateEnabled(false) //设置是否右上角旋转选框
                    .forResult(PICTURE_CODE) //设置请求code
            }
        }
    }

    /**
     * Cancelled or failed picker results are ignored, because only RESULT_OK is handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Camera and gallery both report under PICTURE_CODE, so this takes either source.
                PICTURE_CODE -> {
                    // Each picked file is uploaded in turn; with selectionMode(1) or the camera,
                    // the list normally holds one entry.
                    val photoLists = PictureSelector.obtainMultipleResult(data)
                    var i = 0
                    while (i < photoLists.size) {
                        loadingDialog!!.show()
                        // compressPath is used because both pickers enable compress(true). Each
                        // upload gets its own Handler, so UPLOAD_CODE replies never reach
                        // handler().
                        HttpUtil.getInstance()
                            .postImageOneNoProgress(
                                Config.UPLOAD_IMAGE_URL,
                                photoLists[i].compressPath,
                                Share.getToken(this),
                                "image/png",
                                Config.UPLOAD_CODE,
                                object : Handler() {
                                    override fun handleMessage(msg: Message) {
                                        super.handleMessage(msg)
                                        val result = msg.obj as String
                                        val what = msg.what
                                        if (what == Config.UPLOAD_CODE) {
                                            loadingDialog!!.dismiss()
                                            val jsonObject = JSONObject(result)
                                            val code = jsonObject.optInt("code")
                                            //设置头像
                                            if (code == 1) {
                                                val jsonData = jsonObject.optJSONObject("data")
                                                // The returned image id goes into head_icon, which
                                                // makes sendEdit post the image rather than the
                                                // nickname.
                                                head_icon = jsonData!!.getInt("id")
                                                sendEdit()
                                            }
                                        }
                                    }
                                })
                        i++
                    }
                }
            }
        }
    }
}
