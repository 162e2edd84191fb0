/*
 * Provides a shared base for the app's activities: onCreate applies a transparent status bar
 * theme, registers the activity with AppManager, inflates the subclass layout, loads the stored
 * uid and token, builds a ProHandler and wires an optional title bar, then calls initView,
 * initData and initListener in that order. Network results are posted as Messages to handler,
 * where ProHandler screens them for timeout and failure codes and server error replies, clearing
 * credentials and routing to login where needed, before passing them to the subclass's
 * handler(msg). Touches outside a focused EditText close the keyboard, and helpers cover status
 * bar styling, permissions, navigation, toasts and number formatting.
 */
package com.valtavia.wxl.chargingpro.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jaeger.library.StatusBarUtil
import com.valtavia.wxl.chargingpro.MainActivity
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.act.login.PhoneOneActivity
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.CustomToast
import com.wt.weiutils.weight.LoadingDialog
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

 abstract class ProActivity : AppCompatActivity(), OnTitleBarListener, View.OnClickListener, OnPermissionCallback {
    protected var titleBar: TitleBar? = null
    protected var context: Context? = null
    /**
     * Created in onCreate with empty text; ProHandler dismisses it when an error message arrives.
     */
    protected var loadingDialog: LoadingDialog? = null
    /**
     * Set in onCreate to a ProHandler, so messages posted here reach handler(msg) on the main
     * thread.
     */
    var handler: Handler? = null
    protected var savedInstanceStateMain: Bundle? = null
    var gson: Gson? = null
    /**
     * Filled from Share in onCreate; it reads 0 before that.
     */
    var uid = 0
    open fun onIntent(c: Class<*>?) {
        startActivity(Intent(this, c))
    }

    /**
     * The bundle's extras are added only when the bundle is non-null.
     */
    open fun onIntent(c: Class<*>?, bundle: Bundle?) {
        val intent = Intent(this, c)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Returns the layout resource id that onCreate inflates; the next three hooks run once, in the
     * order view, data, listeners, after the layout, handler and title bar are ready.
     */
    protected abstract fun setContentView(): Int
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun initListener()
    /**
     * Lets the layout draw under the status bar: API 21 and above get fullscreen-stable layout
     * flags and a transparent bar color, while API 19–20 get the translucent status flag instead.
     */
    fun statusLan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val localLayoutParams = window.attributes
            localLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags
        }
        // On API 23 and above this replaces the flags set above, keeping the fullscreen layout but
        // dropping LAYOUT_STABLE and adding LIGHT_STATUS_BAR so status icons are drawn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        supportActionBar?.hide()
    }

    /**
     * Receives every ProHandler message whose what is neither ERROR nor ERROR_BUG, after the
     * shared reply checks; this includes code 205 replies that already triggered gotoLogin.
     */
    @Throws(JSONException::class)
    abstract fun handler(msg: Message)
    fun log(msg: String) {
        Log.i("jaxon", msg)
    }

    /**
     * Hex-encodes the string's bytes in the platform default charset with no separators or
     * padding: "AB" gives bytes 0x41 and 0x42 and returns "4142", while a newline byte 0x0A yields
     * the single digit "a".
     */
    open fun getCnASCII(cnStr: String): String? {
        val strBuf = StringBuffer()
        val bytes = cnStr.toByteArray()
        for (b in bytes) {
            strBuf.append(Integer.toHexString(b.toInt()))
        }
        return strBuf.toString()
    }

    /**
     * Message.what values that ProHandler treats as a timeout and a failed submission instead of a
     * reply body.
     */
    private val ERROR = 404
    private val ERROR_BUG = 405
    /**
     * Filled from Share in onCreate; it stays empty before that.
     */
    var token = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and window flags are applied before super.onCreate and before inflation, so
        // the views are built with them; istransparentToolbar returns true, so every subclass
        // takes this path.
        if (istransparentToolbar()) {
            setTheme(R.style.transparentTheme)
            statusLan()
        }
        // Sets the shared df field to round up; formatToFiveDecimals builds its own formatter
        // instead.
        df.roundingMode = RoundingMode.UP
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        loadingDialog = LoadingDialog(this, "")
        context = this
        savedInstanceStateMain = savedInstanceState
        setContentView(setContentView())

        uid = Share.getUid(this)
        token = Share.getToken(this)
        gson = Gson()
        handler = ProHandler(this)
        // Layouts without this id leave titleBar null and get no title bar handling; the
        // fill-and-stroke paint draws the title heavier.
        titleBar = findViewById<TitleBar>(com.wt.weiutils.R.id.titleBar)
        if (titleBar != null) {
            titleBar!!.titleView.paint.style = Paint.Style.FILL_AND_STROKE
            titleBar!!.titleView.paint.strokeWidth = 2f
            titleBar!!.setOnTitleBarListener(this)
        }
        // These default creators are static on SmartRefreshLayout, so every onCreate registers
        // them again and they apply to refresh layouts created afterwards anywhere in the app.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            MaterialHeader(context).setColorSchemeColors(
                    Color.parseColor("#03AC4C")
            )
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
        initView()
        initData()
        initListener()
    }

    protected fun istransparentToolbar(): Boolean {
        return true
    }

    /**
     * Takes a color resource id. On API 23 and above that color is applied with alpha 0 and dark
     * status icons; below that the argument goes unused and the bar becomes black with alpha 68.
     */
    protected fun setStatusBar(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(
                    this@ProActivity,
                    ContextCompat.getColor(this@ProActivity, color),
                    0
            )
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            StatusBarUtil.setColor(
                    this@ProActivity,
                    ContextCompat.getColor(this@ProActivity, R.color.black),
                    68
            )
        }
    }

    /**
     * Finishes every activity AppManager tracks, then starts MainActivity, so none of those
     * earlier screens remain beneath it.
     */
    fun gotoMain(){
        AppManager.getInstance().finishAllActivity()
        onIntent(MainActivity::class.java)
    }

    /**
     * Clears the stored uid and token first, so the user is logged out even if the login screen
     * never opens. PhoneOneActivity starts at once when READ_PHONE_STATE is granted, otherwise
     * only after the request succeeds; on denial a TipsDialog appears whose textChange button
     * opens the app's settings page.
     */
    fun gotoLogin() {
        Share.clearUidOrToken(this)
        if (XXPermissions.isGranted(this, permissionsGroups)) {
            startActivity(Intent(this@ProActivity, PhoneOneActivity::class.java))
        } else {
            XXPermissions.with(this)
                    .permission(permissionsGroups)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String>?, all: Boolean) {
                            startActivity(Intent(this@ProActivity, PhoneOneActivity::class.java))
                        }

                        override fun onDenied(permissions: List<String>?, never: Boolean) {
                            val dialog = TipsDialog(this@ProActivity,
                                    object : TipsDialog.OnClick{
                                        override fun click(view: View?) {
                                            if (view!!.id == R.id.textChange) {
                                                PermissionPageManagement.goToSetting(this@ProActivity)
                                            }
                                        }
                                    })
                            dialog.show()
                            dialog.setTitle("温馨提示")
                            dialog.setTips("请在设置-应用-充电桩-权限管理中开启手机状态权限，否则可能会影响功能体验")
                            dialog.setSure("去设置")
                            dialog.setCancel("取消")
                        }
                    })
        }
    }

    /*
     ** 设置窗口透明度
     ** alpha的值可以是 0 到 1
     */
    fun setAlpha(alpha: Float) {
        // The edited attributes are assigned back to the window so the new alpha takes effect.
        val params = window.attributes
        params.alpha = alpha
        window.attributes = params
    }

    /**
     * 启动沉浸式,传View的
     */
    fun setStatusBarColorChild(childView: View) {
        // On API 23 and above the status icons turn dark; older versions instead give childView's
        // parent a semi-transparent black background.
        StatusBarUtil.setTranslucentForImageView(
                this@ProActivity,
                0,
                childView
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            (childView.parent as View).setBackgroundColor(Color.parseColor("#33000000"))
        }
    }

    /**
     * 启动沉浸式
     */
    protected fun setTranslucentForImageView(
            isTranslucent: Boolean,
            childView: View
    ) {
        // true makes the bar translucent over childView and false paints it solid white; in both
        // cases dark status icons are set only from API 23.
        if (isTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setTranslucentForImageView(
                        this@ProActivity,
                        0,
                        childView
                )
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                StatusBarUtil.setTranslucentForImageView(
                        this@ProActivity,
                        0,
                        childView
                )
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setColor(
                        this@ProActivity,
                        ContextCompat.getColor(this@ProActivity, R.color.white),
                        0
                )
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                StatusBarUtil.setColor(this@ProActivity, ContextCompat.getColor(this@ProActivity, R.color.white), 0)
            }
        }
    }

    /**
     * Uses the decor view's window token, so no reference to the focused view is needed.
     */
    protected fun hideIMM() {
        // 隐藏输入法
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
    }

    /**
     * Default no-op handlers for subclasses to override; onLeftClick, the title bar's left button,
     * closes the activity.
     */
    override fun onClick(v: View) {}
    override fun onLeftClick(titleBar: View) {
        finish()
    }

    override fun onRightClick(titleBar: View) {}
    override fun onTitleClick(titleBar: View) {}
    /**
     * On each ACTION_DOWN the keyboard is closed unless the touch lands on the focused EditText,
     * then normal dispatch follows. Other actions go to the window first and fall back to
     * onTouchEvent when no view consumed them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取当前得到焦点的View
            val v: View? = currentFocus
            hideSoftInput(v, ev)
            return super.dispatchTouchEvent(ev)
        }
        // 不可少，否则所有的组件都不会有TouchEvent了
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * The keyboard is hidden only when the input method is active and isShouldHideInput agrees;
     * with no focused view the decor view's token is used.
     */
    private fun hideSoftInput(v: View?, ev: MotionEvent) {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        //isShouldHideInput(v, ev)判断
        if (manager!!.isActive && isShouldHideInput(v, ev)) {
            //隐藏时，传入的token必须是关联的focuView的
            val view = v ?: window.decorView
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 判断点击区域是否为输入框
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Returns false only when the focused view is an EditText and the touch lies inside it, so
        // taps within the field keep the keyboard; any other focus, including none, returns true.
        return if (v is EditText) {

            // 点击 EditText的事件，忽略它。
            !isPointInView(v, event.x.toInt(), event.y.toInt())
        } else {
            true
        }
    }
    /**
     * Checked and requested by gotoLogin before opening the login screen.
     */
    private val permissionsGroups = arrayOf(
            Manifest.permission.READ_PHONE_STATE
    )

    /**
     * 权限
     */
    fun checkPhotoPremission(): Boolean {
        // These checks only report the current grant state and never request anything.
        return ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun checkCameraPremission(): Boolean {
        return ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
    fun checkLocationPremission(): Boolean {
        return ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
    fun checkPhonePremission(): Boolean {
        return ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
        ) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * The three-argument form attaches one string extra under intentName.
     */
    protected fun openActivity(cls: Class<*>) {
        startActivity(Intent(this@ProActivity, cls))
    }

    protected fun openActivity(
            cls: Class<*>,
            intentName: String,
            intentValue: String
    ) {
        startActivity(Intent(this@ProActivity, cls).putExtra(intentName, intentValue))
    }

    fun isPointInView(
            v: View,
            x: Int,
            y: Int
    ): Boolean {
        // The box comes from the window position plus measured size, inclusive on every edge: a
        // view at (100, 200) measuring 300×50 contains x from 100 to 400 and y from 200 to 250.
        val location = IntArray(2)
        v.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + v.measuredWidth
        val bottom = top + v.measuredHeight
        return y >= top && y <= bottom && x >= left && x <= right
    }

    /**
     * Both show a centered toast, through two different CustomToast methods.
     */
    fun showToastShort(msg: String) {
        CustomToast.showToast(this, Gravity.CENTER, 0, msg)
    }
    fun showToastLong(msg: String) {
        CustomToast.showToast1(this, Gravity.CENTER, 0, msg)
    }
    /**
     * 把数字变短，一万及以上以万为单位
     */
    fun toNumber(num: Double): String {
        return if (num <= 0) "" else if (num < 10000) "" + num else {
            val rounded = BigDecimal(num / 10000).setScale(2, RoundingMode.HALF_UP)
            rounded.toDouble().toString() + "万"
        }
    }

    open fun formatToFiveDecimals(bd: String?): String? {
        if (bd == null || bd.isEmpty()) return "0.00000"
        val df = DecimalFormat("#0.00000")
        df.roundingMode = RoundingMode.UP
        return df.format(bd.toDouble())
    }
    /**
     * Initialized with the object, so it exists before onCreate sets its rounding mode.
     */
    val df = DecimalFormat("#0.00000")

    companion object {
        // 统一处理网络请求结果，再交给 handler(msg)
        class ProHandler(proActivity: ProActivity) : Handler(Looper.getMainLooper()) {
            val weak: WeakReference<ProActivity>
            val a: ProActivity? get() = weak.get()
            /**
             * Runs on the main looper. what 404 and 405 dismiss the loading dialog and show a
             * fixed toast without calling handler(msg); any other message is cast to a String
             * body, checked, and then always passed to handler(msg).
             */
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A reply that comes after the activity is gone or destroyed is dropped.
                val a = this.a ?: return
                if (a.isDestroyed) return
                if (msg.what == a.ERROR) {
                    a.loadingDialog!!.dismiss()
                    a.showToastShort("网络连接超时，请检查网络!")
                } else if (msg.what == a.ERROR_BUG){
                    a.loadingDialog!!.dismiss()
                    a.showToastShort("提交失败，请稍后再试")
                }else {
                    // The body is parsed only if it contains the text "code". Bodies without it,
                    // or that are not JSON, skip the checks below but still reach handler(msg).
                    val json = msg.obj as String
                    if (json.contains("code")) try {
                        val jsonObject = JSONObject(json)
                        val serverMsg = jsonObject.optString("msg")
                        val system_msg = jsonObject.optString("system_msg")
                        val code = jsonObject.optInt("code")
                        // A reply with this exact msg and a system_msg about a missing token only
                        // clears the stored uid and token, without navigating.
                        if (serverMsg == "网络连接失败，请稍后再试" && system_msg == "缺少参数token") {
                            Share.clearUidOrToken(a)
                        } else if (code == 205) {
                            Share.clearUidOrToken(a)
                            a.gotoLogin()
                        } else if (code != 200 && msg.what != 99) {
                            a.showToastShort(serverMsg)
                        }
                    } catch (e: JSONException) {
                    }
                    a.handler(msg)
                }
            }

            /**
             * a is read from the weak reference for each message, so the handler does not keep the
             * activity alive.
             */
            init {
                weak = WeakReference<ProActivity>(proActivity)
            }
        }
    }

    fun isHasPermissions(
            permissions: Array<String>
    ): Boolean {
        return XXPermissions.isGranted(this, permissions)
    }

    /**
     * Results arrive at onGranted and onDenied below, which do nothing unless a subclass overrides
     * them.
     */
    fun hasRequestPermissions(
            permissions: Array<String>
    ) {
        XXPermissions.with(this)
                .permission(permissions)
                .request(this@ProActivity)
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {}
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
    }

    open fun onHideSoftInput(view: View) {
        val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard through the given view's window token.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    open fun onShowSoftInput(view: View) {
        val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput switches the keyboard between shown and hidden rather than only showing
        // it; the view then requests focus.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        view.requestFocus()
    }
}
