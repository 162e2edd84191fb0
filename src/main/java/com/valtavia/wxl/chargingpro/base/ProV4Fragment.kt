/*
 * Base fragment that the app's screens extend, with shared setup, server-reply checks, status-bar
 * styling and formatting helpers. onCreate reads the stored uid and token, then builds the loading
 * dialog, Gson, the input manager and a ProHandler bound to the main looper, so those fields are
 * only usable after it runs. Subclasses supply createView, loadData and handler(msg). loadData
 * runs whenever the visibility hint turns true. handler(msg) receives every message posted to
 * `handler` after ProHandler has checked any JSON "code". A reply code of 205 clears credentials
 * and sends the user through gotoLogin, which needs READ_PHONE_STATE before it opens
 * PhoneOneActivity.
 */
package com.valtavia.wxl.chargingpro.base

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jaeger.library.StatusBarUtil
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.login.PhoneOneActivity
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.wt.weiutils.utils.CustomToast
import com.wt.weiutils.weight.LoadingDialog
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

abstract class ProV4Fragment : Fragment(), OnPermissionCallback {

    /**
     * Null until onCreate creates it.
     */
    open var gson: Gson? = null

    /**
     * Set in onCreate. gotoLogin dereferences it with !!, so calling gotoLogin before onCreate
     * throws.
     */
    var activity1: Activity? = null
    var handler: Handler? = null
    var inPutManager: InputMethodManager? = null

    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    protected var isVisable = false

    var isPrepared = false

    var loadingDialog: LoadingDialog? = null

    /**
     * Stays 0 until onCreate reads it from Share.
     */
    var uid = 0
    /**
     * The only permission gotoLogin requires before it opens the login screen.
     */
    private val permissionsGroups =
        arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )

    /**
     * Its UP rounding is set in onCreateView, so with five decimals 1.000001 formats as "1.00001".
     */
    val df = DecimalFormat("#0.00000")

    /**
     * Empty until onCreate reads it from Share.
     */
    var token = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        df.roundingMode = RoundingMode.UP
        return createView(inflater, container, savedInstanceState)
    }

    abstract fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reads the hint only after super has stored it, so it always equals isVisibleToUser.
        if (userVisibleHint) {
            isVisable = true
            // Runs on every switch back to visible, so loadData can run many times over the
            // fragment's life.
            onVisible()
        } else {
            isVisable = false
            onInVisible()
        }
    }

    private fun onVisible() {
        loadData()
    }

    private fun onInVisible() {

    }

    protected abstract fun loadData()

    /**
     * `color` is a color resource id that ContextCompat resolves. The flag is assigned rather than
     * OR-ed in, so it replaces any other systemUiVisibility flags.
     */
    protected fun setStatusBar(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //这里设置状态栏背景颜色
            StatusBarUtil.setColor(
                requireActivity(),
                ContextCompat.getColor(requireActivity(), color),
                0
            )
            //更改字体颜色为黑色，方法如下：
            requireActivity().window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so this branch sets the
            // color alone and passes 255 instead of 0.
            StatusBarUtil.setColor(
                requireActivity(),
                ContextCompat.getColor(requireActivity(), color),
                255
            )
        }
    }

    /**
     * Lays the status bar over `view`. Below M it paints the view's parent a fixed color, and that
     * parent must be a View or the cast throws.
     */
    fun setStatusBarColorChild(view: View) {
        StatusBarUtil.setTranslucentForImageView(requireActivity(), 0, view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //更改字体颜色为黑色，方法如下：
            requireActivity().window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            (view.parent as View).setBackgroundColor(Color.parseColor("#33000000"))
        }
    }


    /**
     * Credentials are cleared first, so the user is logged out even when the permission is then
     * denied.
     */
    fun gotoLogin() {
        Share.clearUidOrToken(activity1!!)
        if (XXPermissions.isGranted(activity1, permissionsGroups)) {
            startActivity(Intent(activity1, PhoneOneActivity::class.java))
        } else {
            XXPermissions.with(activity1)
                .permission(permissionsGroups)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        startActivity(Intent(activity1, PhoneOneActivity::class.java))
                    }

                    // The `never` flag is ignored. The tips dialog is shown every time the request
                    // is denied.
                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        val dialog =
                            TipsDialog(
                                requireActivity(),
                                object : TipsDialog.OnClick {
                                    override fun click(view: View?) {
                                        // Only the textChange button opens the permission settings
                                        // page. Any other clicked id does nothing here.
                                        when (view!!.id) {
                                            R.id.textChange -> {
                                                PermissionPageManagement.goToSetting(activity1)
                                            }
                                        }
                                    }

                                })

                        // The texts are set after show(), on a dialog that is already showing.
                        dialog.show()
                        dialog.setTitle("温馨提示")
                        dialog.setTips("请在设置-应用-充电桩-权限管理中开启手机状态权限，否则可能会影响功能体验")
                        dialog.setSure("去设置")
                        dialog.setCancel("取消")
                    }
                })
        }
    }

    /**
     * 沉浸式状态栏的设置。
     *
     * @param isTranslucent
     */
    protected fun setTranslucentForImageView(isTranslucent: Boolean, view: View) {
        // Four cases. A translucent bar uses alpha 0 on M and up, with dark icons, and 84 below M.
        // An opaque bar is white with dark icons on M and up, or the theme color with 84 below M.
        if (isTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //这里设置状态栏颜色
                StatusBarUtil.setTranslucentForImageView(activity as Activity, 0, view)
                //更改字体颜色为黑色，方法如下：
                requireActivity().window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                //将状态栏色值设置透明
                StatusBarUtil.setTranslucentForImageView(activity as Activity, 84, view)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setColor(
                    activity as Activity,
                    ContextCompat.getColor(requireActivity(), R.color.white),
                    0
                )
                //更改字体颜色为黑色，方法如下：
                requireActivity().window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                StatusBarUtil.setColor(
                    activity as Activity,
                    ContextCompat.getColor(requireActivity(), R.color.theme_color),
                    84
                )
            }
        }
    }

    val isDebug = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Later calls to gotoLogin and isHasPermissions use this captured activity.
        activity1 = activity
        uid = Share.getUid(requireActivity())
        token = Share.getToken(requireActivity())
        loadingDialog = LoadingDialog(context, "")
        // ProHandler keeps only a weak reference, so pending messages do not keep this fragment
        // alive.
        handler = ProHandler(this)
        gson = Gson()
        inPutManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // These creators are static on SmartRefreshLayout. Each fragment's onCreate installs them
        // again, and they apply to every SmartRefreshLayout built afterwards.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MaterialHeader(context).setColorSchemeColors(Color.parseColor("#03AC4C"))
        }

        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout ->
            ClassicsFooter(context).setDrawableSize(20f)
        }

    }


    var viewList = ArrayList<View>()

    /**
     * Does nothing if inPutManager is still null, that is, before onCreate.
     */
    fun hideInPut(view: View) {
        inPutManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Results of hasRequestPermissions arrive here and in onDenied. Both are empty until a
     * subclass overrides them.
     */
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {

    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {

    }

    fun log(message: String) {
        Log.i("toby", message)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Both toast helpers show a centered CustomToast with the given text.
     */
    fun showShortToast(activity: Activity, str: String, time: Int = 0) {
        CustomToast.showToast(activity, Gravity.CENTER, 0, str)
    }


    /**
     * Writes `value` into the window's layout params, whose alpha runs from 0 (transparent) to 1
     * (opaque), then reapplies them.
     */
    fun setAlpha(activity: Activity, value: Float) {
        val lp: WindowManager.LayoutParams = activity.getWindow().getAttributes()
        lp.alpha = value
        activity.getWindow().setAttributes(lp)
    }

    fun showToastShort(context: Context, str: String) {

        CustomToast.showToast(context, Gravity.CENTER, 0, str)
    }


    /**
     * Called on the main thread by ProHandler for every message. A JSONException thrown here
     * propagates out of handleMessage.
     */
    @Throws(JSONException::class)
    abstract fun handler(msg: Message)

    /**
     * Does nothing when the dialog is null or not showing.
     */
    fun removeLoadDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    /**
     * Uses reflection to read the SearchView's private mSearchPlate field. If the field is missing
     * or not a View, the exception is printed and the plate is left as it was.
     */
    fun setLine(searchView: SearchView, color: Int) {
        try {
            val mViewField = searchView.javaClass.getDeclaredField("mSearchPlate")
            mViewField.isAccessible = true
            val mView = mViewField[searchView] as View
            mView.setBackgroundColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Both sizes are in pixels, read from the activity's default display.
     */
    fun getW(activity: Activity): Int {
        return activity.windowManager.defaultDisplay.width
    }

    fun getH(activity: Activity): Int {
        return activity.windowManager.defaultDisplay.height
    }

    /**
     * Only values above 60 are split, so 60 gives "60秒". The whole seconds are rounded first, so
     * 90.5 gives "1分30秒" ("#0" rounds HALF_EVEN to 90) and 119.7 gives "2分0秒".
     */
    fun secondToMinute(second: Float): String {
        // Below 60 seconds only rounding happens, for example 45.6 gives "46秒".
        var content = stringToInt(second.toString()) + "秒"
        if (second > 60) {
            //分钟
            val whole = stringToInt(second.toString()).toInt()
            content = (whole / 60).toString() + "分" + (whole % 60).toString() + "秒"
        }

        return content
    }

    /**
     * Parses the decimal text with BigDecimal, so the text's digits are rounded rather than the
     * float's binary value. "#0" rounds HALF_EVEN: "2.5" gives "2" and "3.5" gives "4". Text that
     * is not a number throws NumberFormatException.
     */
    fun stringToInt(str: String): String {
        return DecimalFormat("#0").format(BigDecimal(str))
    }

    /**
     * Uses the same pattern and rounding as df, but in a fresh instance that does not depend on
     * onCreateView. For example, 1.5f gives "1.50000".
     */
    fun floatToString(ff: Float): String {

        val decimalFormat = DecimalFormat("#0.00000")
        decimalFormat.roundingMode = RoundingMode.UP
        return decimalFormat.format(ff)

    }

    /**
     * Replaces the current clipboard content with `text` as plain text.
     */
    fun copy(context: Context, text: String) {
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.text = text
    }


    /**
     * 需要权限
     */
    fun isHasPermissions(permissions: Array<String>):Boolean{
      // Uses activity1, so it needs onCreate to have run.
      return  XXPermissions.isGranted(activity1, permissions)
    }
    /**
     * The fragment is passed as the callback, so results reach this class's onGranted and
     * onDenied.
     */
    fun hasRequestPermissions(permissions: Array<String>){
            XXPermissions.with(this)
                .permission(permissions)
                .request(this)
    }

    interface OnGetBitmapCallBack {
        fun onBitmap(bitmap: Bitmap)
    }

    companion object {

        /**
         * Parses replies on the main thread before they reach the fragment. A code of 200 does
         * nothing. Any other code shows the server's msg, and 205 also forces a new login.
         */
        class ProHandler(proV4Fragment: ProV4Fragment) : Handler(Looper.getMainLooper()) {

            /**
             * The weak reference lets the fragment be collected while messages are still queued.
             */
            var weak: WeakReference<ProV4Fragment>? = WeakReference<ProV4Fragment>(proV4Fragment)
            val a: ProV4Fragment? get() = weak!!.get()

            /**
             * Runs on the main looper. msg.obj must be a String, or the cast throws. Empty, "null",
             * code-less and non-JSON payloads skip the checks but still reach the fragment's
             * handler. A message that comes after the fragment has left its activity is dropped.
             */
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val a = this.a ?: return
                if (!a.isAdded) return
                val jsonString = msg.obj as String
                if (jsonString != "" && jsonString != "null") {
                    // A plain substring test, so a payload with "code" anywhere goes on to
                    // parsing. optInt returns 0 for a missing code, and that takes the error
                    // branch. For example, {"code":205,"msg":"x"} shows "x", clears credentials
                    // and calls gotoLogin.
                    if (jsonString.contains("code")) try {
                        val jsonObject = JSONObject(jsonString)
                        val code = jsonObject.optInt("code")
                        val serverMsg = jsonObject.optString("msg")
                        if (code == 200) {

                        } else {
                            a.showToastShort(a.requireActivity(), serverMsg)
                            if (code == 205) {
                                Share.clearUidOrToken(a.requireActivity())
                                a.gotoLogin()
                            }

                        }
                    } catch (e: JSONException) {
                    }
                }
                // Forwards the original Message. It runs for every message, whatever its code.
                a.handler(msg)

            }
        }

        /**
         * Grabs one frame from a video. Call execute with the source as the first argument.
         * doInBackground runs on a worker thread and onPostExecute on the main thread.
         */
        class VideoFrameTask(val callBack: OnGetBitmapCallBack?) : AsyncTask<String, Int, Bitmap>() {

            override fun doInBackground(vararg params: String): Bitmap? {
                val retriever = MediaMetadataRetriever()
                var bitmap: Bitmap? = null
                try {
                    // params[0] is the video path or URL, sent with no extra headers. A bad or
                    // unreachable source throws IllegalArgumentException or RuntimeException, which
                    // leaves the bitmap null.
                    retriever.setDataSource(params[0], HashMap<String, String>())
                    // With no time argument, the retriever chooses which frame to return.
                    bitmap = retriever.getFrameAtTime()
                } catch (e: RuntimeException) {
                    // 无效的数据源，返回 null
                } finally {
                    // Runs on success and on failure, so the retriever is always released.
                    retriever.release()
                }
                return bitmap
            }


            override fun onPostExecute(result: Bitmap?) {
                super.onPostExecute(result)
                // No frame (a bad source) reaches no callback.
                if (callBack != null && result != null) {
                    callBack.onBitmap(result)
                }
            }
        }
    }
}
