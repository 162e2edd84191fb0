/*
 * Keeps the signed-in user's values in the private SharedPreferences file named by USER and sends
 * share requests to WeChat. Each save method writes one key with apply, and its matching getter
 * reads the same key with a fixed default. clearUidOrToken removes a chosen subset of keys in one
 * commit. shareToWeChat creates and registers the shared wxApi, stores 1 under shareOrLogin and
 * gets a 50×50 thumbnail. It passes that thumbnail to shareData, which builds the message for the
 * content type and sends it to the scene chosen by code.
 */
package com.valtavia.wxl.childpro.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.info.ShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.weiutils.R
import com.wt.weiutils.utils.ImageUtil

class Share {
    companion object {

        /**
         * Name of the one preferences file that every method here reads and writes.
         */
        val USER = "user"
        /**
         * Replaced by each shareToWeChat call and read by shareData; it is null until the first
         * share.
         */
        var wxApi: IWXAPI? = null

        fun saveUid(context: Context, uid: Int) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("uid", uid)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a getUid right after sees the new uid.
            editor.apply()
        }

        fun getUid(context: Context): Int {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Returns 0 when no uid has been saved.
            return sharedPreferences.getInt("uid",0)
        }

        fun saveUserType(context: Context, userType: Int) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("user_type", userType)
            editor.apply()
        }

        fun getUserType(context: Context): Int {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Defaults to 1, not 0, when no user type has been saved.
            return sharedPreferences.getInt("user_type",1)
        }

        fun saveAccount(context: Context, account: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("account", account)
            editor.apply()
        }

        fun getAccount(context: Context): String {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // toString turns the nullable result of getString into a non-null String for callers.
            return sharedPreferences.getString("account","").toString()
        }

        fun saveKfMobile(context: Context, mobile: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("kf_mobile", mobile)
            editor.apply()
        }

        fun getKfMobile(context: Context): String {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sharedPreferences.getString("kf_mobile","").toString()
        }


        fun saveAdminMobile(context: Context,mobile: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("adminMobile", mobile)
            editor.apply()
        }

        fun getAdminMobile(context: Context): String {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sharedPreferences.getString("adminMobile","").toString()
        }

        fun saveToken(context: Context,token: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("token", token)
            editor.apply()
        }

        fun getToken(context: Context): String {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sharedPreferences.getString("token","").toString()
        }
        fun saveFirst(context: Context,first: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("first", first)
            editor.apply()
        }

        fun getFirst(context: Context): String {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sharedPreferences.getString("first","").toString()
        }

    
        fun saveShowTips(isShow: Boolean) {
            // Uses the application object from Apps instead of a passed Context, so it can be
            // called without one.
            val  sharedPreferences = Apps.getApps().getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("showTips", isShow)
            editor.apply()
        }

        fun getShowTips(): Boolean {
            val sharedPreferences = Apps.getApps().getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Defaults to true, so tips show until false is saved, and again after clearUidOrToken
            // removes the key.
            return sharedPreferences.getBoolean("showTips",true)
        }
    
    
        fun saveWei(context: Context,num: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("wx_openid", num)
            editor.apply()
        }
        fun  getWei(context: Context):String?{
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // Unlike the other string getters, this returns String? without toString, so callers
            // get a nullable type.
            return sharedPreferences.getString("wx_openid","")
    
        }
         
        fun  getQQ(context: Context):String{
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sharedPreferences.getString("qq_openid","").toString()
    
        }
        fun saveQQ(context: Context,openid: String) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("qq_openid", openid)
            editor.apply()
        }
        /**
         * Removes token, uid, showTips and adminMobile, and keeps account, kf_mobile, first,
         * user_type, both openids and shareOrLogin.
         */
        fun clearUidOrToken(context: Context) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.remove("token")
            editor.remove("uid")
        
            editor.remove("showTips")
            editor.remove("adminMobile")
            // commit writes synchronously on the calling thread, so the removals are on disk when
            // this returns.
            editor.commit()
        }
        fun saveIsShareOrLogin(context: Context,num: Int) {
            val  sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("shareOrLogin", num)
            editor.apply()
        }

        fun getShareOrLogin(context: Context): Int {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return sharedPreferences.getInt("shareOrLogin",0)
        }

        fun shareToWeChat(context: Context,share: ShareContent,code:Int){
            // Each call replaces wxApi with a new API object and registers the app id before any
            // request is sent.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
            wxApi!!.registerApp("YOUR_WECHAT_APP_ID")
            // Stores 1 before sending, so getShareOrLogin returns 1 instead of its default 0
            // afterwards.
            saveIsShareOrLogin(context,1)
            Log.i("result","picUrl========"+share.picUrl)
            // A null or empty picUrl uses the launcher icon as the thumbnail instead of loading an
            // image.
            if (share.picUrl!=null && share.picUrl!=""){
                // On this branch shareData runs only from the getBitmap callback, and getDrawable
                // does nothing.
                ImageUtil.getInstance().loadByBitmap(context,share.picUrl,50,50,object :ImageUtil.OnGetBitmap{
                    override fun getBitmap(bitmap: Bitmap?) {
                        // The delivered bitmap is asserted non-null, so a null bitmap throws
                        // NullPointerException here.
                        shareData(share, bitmap!!, code)
                    }

                    override fun getDrawable(dd: Drawable?) {
                    }
                })
            }else{
                val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher_round);
                // Scaled to 50×50, the same size requested from ImageUtil on the other branch.
                val sharebitmap = Bitmap.createScaledBitmap(bmp,50, 50, true);
                Log.i("result","result-----------"+sharebitmap)

                shareData(share, sharebitmap,code)
            }
        }

        
        /**
         * Builds one message from share and the thumbnail and sends it. For example, type 1 with
         * code 2 sends a webpage message carrying share.url to the timeline.
         */
        internal fun shareData(share: ShareContent, bitmap: Bitmap, code: Int){
            val mediaMessage: WXMediaMessage
            val type=share.type
            // code 1 selects a chat session and 2 the timeline, and any other value, such as 0 or
            // 3, selects favorites.
            val scene: Int = when (code) {
                1 -> SendMessageToWX.Req.WXSceneSession
                2 -> SendMessageToWX.Req.WXSceneTimeline
                else -> SendMessageToWX.Req.WXSceneFavorite
            }

            // type picks the payload: 1 is a webpage with content as extInfo, 2 is text, 3 is an
            // image from the imageUrl path, 4 is video and 5 is music. Any other type yields null,
            // and the !! below throws NullPointerException, so only 1 to 5 can be sent.
            mediaMessage = when (type) {
                1 -> {
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = share.url
                    webpage.extInfo = share.content
                    WXMediaMessage(webpage)
                }
                2 -> {
                    val textObj = WXTextObject()
                    textObj.text = share.content
                    WXMediaMessage(textObj)
                }
                3 -> {
                    val imgObj = WXImageObject()
                    imgObj.imagePath = share.imageUrl
                    WXMediaMessage(imgObj)
                }
                4 -> {
                    val videoObject = WXVideoObject()
                    videoObject.videoUrl = share.video
                    WXMediaMessage(videoObject)
                }
                5 -> {
                    val musicObject = WXMusicObject()
                    musicObject.musicUrl = share.music//设置分享的音乐播放地址
                    WXMediaMessage(musicObject)
                }
                else -> null
            }!!// 配置媒体的标题
            // Title, description and thumbnail are set for every type, and the description is
            // content, so for type 2 it repeats the text.
            mediaMessage.title = share.title
            mediaMessage.description = share.content//配置多媒体的描述内容
            mediaMessage.setThumbImage(bitmap)//配置多媒体的缩略图
            val req = SendMessageToWX.Req()
            // The current time in milliseconds gives each request its transaction string.
            req.transaction = System.currentTimeMillis().toString()
            req.message = mediaMessage
            req.scene = scene
            // shareToWeChat must run first, since it sets wxApi.
            wxApi!!.sendReq(req)
        }

    }
}
