/*
 * Hosts a four-tab pager screen and keeps one TCP connection open to Config.SOCKET_IP while a
 * login token is stored. Other screens ask for commands by broadcasting the socketSend actions,
 * and the receiver passes the sendKey hex string to sendSocketMessage, which writes it on a
 * background thread. A reader thread started by Recv posts each chunk to MyHandler on the main
 * thread, and onReceiveMessage matches each reply by its hex prefix and turns it into a broadcast
 * or a toast. A heartbeat countdown driven by TimingThread waits for an unmatched reply after each
 * heartbeat and broadcasts socketDisconnect if none comes. Disconnects and read errors start a new
 * connection attempt until onDestroy sets isStopReceive.
 */
package com.valtavia.wxl.chargingpro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.os.Process
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.valtavia.wxl.chargingpro.act.scan.ScanActivity
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.MainPagerAdapter
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.valtavia.wxl.chargingpro.utils.ByteTransformUtil
import com.valtavia.wxl.chargingpro.utils.PermissionPageManagement
import com.valtavia.wxl.chargingpro.utils.dialog.TipsDialog
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.HHLog
import com.wt.weiutils.thread.TimingThread
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.ValuesUtils
import kotlinx.android.synthetic.main.activity_main.*
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

class MainActivity : ProActivity(), TimingThread.ITimingThreadListener {
    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    private var adapter: MainPagerAdapter? = null
    var position: Int = 0
    private var exitTime: Long = 0
    /**
     * Only the camera is requested, and only from the scan button for a logged-in user; onGranted
     * and onDenied are the callbacks for that request.
     */
    private val permissionsGroups = arrayOf(
        "android.permission.CAMERA"
    )
    override fun initView() {
        HHLog.e("TAG", Apps.getPhoneWidth().toString() + ">>>>>屏幕宽高>>>>>>" + Apps.getPhoneHeight())
        // mRecevier guards against a second registration, and onDestroy unregisters it.
        registerSocketReciver()
    }

    override fun initData() {
        viewpager.removeAllViews()
        viewpager.removeAllViewsInLayout()
        position = intent.getIntExtra("position", 0)
        adapter = MainPagerAdapter(supportFragmentManager, "")
        viewpager.adapter = adapter
        // The ViewPager keeps up to four pages on each side of the current one alive, so switching
        // tabs does not recreate their fragments.
        viewpager.offscreenPageLimit = 4
        // Connects only when a stored token is present; without one, the socket is first opened
        // through sendSocketMessage or the handler once a socket exists.
        if (!Share.getToken(this).equals("")) {
            startSocketConnect()
        }
        // onDestroy sets this to true to end the reader loop and block reconnects; each initData
        // clears it.
        isStopReceive = false
    }

    override fun initListener() {
        linear_main.setOnClickListener {
            refreshView(0)
        }
        linear_info.setOnClickListener {
            refreshView(1)
        }

        linear_order.setOnClickListener {
            // The orders tab and the scan button both send a user without a token to login
            // instead.
            if (Share.getToken(this).equals("")) {
                gotoLogin()
            } else {
                refreshView(2)
            }
        }

        image_scan.setOnClickListener {
            if (Share.getToken(this).equals("")) {
                gotoLogin()
            } else {
                // Opens the scanner directly when the camera is granted; otherwise the request
                // result arrives in onGranted or onDenied.
                if (isHasPermissions(permissionsGroups)) {
                    onIntent(ScanActivity::class.java)
                } else {
                    hasRequestPermissions(permissionsGroups)
                }
            }

        }

        linear_user.setOnClickListener {
            refreshView(3)
        }
    }

    /**
     * First greys out all four tabs, then highlights only the chosen one, so exactly one tab is
     * dark after each call. Positions 0, 1 and 2 map to main, info and order; any other value
     * highlights the user tab.
     */
    fun refreshView(position: Int) {
        image_main.setImageResource(R.drawable.main_gray)
        text_main.setTextColor(Color.parseColor("#999999"))
        image_user.setImageResource(R.drawable.user_gray)
        text_user.setTextColor(Color.parseColor("#999999"))

        image_info.setImageResource(R.drawable.info_gray)
        text_info.setTextColor(Color.parseColor("#999999"))

        image_order.setImageResource(R.drawable.order_gray)
        text_order.setTextColor(Color.parseColor("#999999"))

        when (position) {
            0 -> {
                image_main.setImageResource(R.drawable.main_black)
                text_main.setTextColor(Color.parseColor("#333333"))
            }
            1 -> {
                image_info.setImageResource(R.drawable.info_black)
                text_info.setTextColor(Color.parseColor("#333333"))
            }
            2 -> {
                image_order.setImageResource(R.drawable.order_black)
                text_order.setTextColor(Color.parseColor("#333333"))
            }

            else -> {
                image_user.setImageResource(R.drawable.user_black)
                text_user.setTextColor(Color.parseColor("#333333"))
            }
        }
        // The page index is the raw position, so a value above 3 highlights the user tab but still
        // asks the pager for that index.
        viewpager.currentItem = position
    }

    override fun handler(msg: Message) {
        when (msg.what) {

        }
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        onIntent(ScanActivity::class.java)
    }

    /**
     * Shows a tip dialog whose confirm button opens the app's permission settings; cancelling
     * leaves the scanner closed.
     */
    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        val dialog = TipsDialog(this, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                when (view!!.id) {
                    R.id.dialog_sure -> {
                        PermissionPageManagement.goToSetting(this@MainActivity)
                    }

                }
            }

        })
        dialog.show()
        dialog.setTitle("温馨提示")
        dialog.setTips("请在设置-应用-充电桩-权限管理中开启相机权限，否则可能会影响功能体验")
        dialog.setSure("去设置")
        dialog.setCancel("取消")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. A press at t=0 shows the toast, and a press at
            // t=1500 exits; a press at t=2500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToastShort(
                    ValuesUtils.getString(this, com.wt.weiutils.R.string.exit)
                            + applicationInfo.loadLabel(packageManager)
                )
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                // Ends every tracked activity and the application, then kills the process, so the
                // socket and reader threads end with it.
                AppManager.getInstance().finishAllActivity()
                Apps.getApps()!!.onTerminate()
                Process.killProcess(Process.myPid())
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private var mRecevier: SocketRecevier? = null

    private fun registerSocketReciver() {
        if (mRecevier == null) {
            mRecevier = SocketRecevier(this)
            var intentFilter = IntentFilter()
            intentFilter.addAction("socketSendLogin")
            intentFilter.addAction("socketSendStartCharge")
            intentFilter.addAction("socketSendEndCharge")
            intentFilter.addAction("socketSendRefresh")
            intentFilter.addAction("socketSendDisconnect")
            // Not exported, so broadcasts from other apps do not reach this receiver.
            ContextCompat.registerReceiver(this, mRecevier, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * onReceive runs on the main thread and forwards the intent to the activity.
     */
    class SocketRecevier(var act: MainActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            act.onReceiveCallback(intent)
        }
    }

    /**
     * All three send actions take the same path: an intent without extras is ignored, and a
     * missing sendKey becomes the empty default. The refresh and disconnect actions send nothing.
     */
    fun onReceiveCallback(intent: Intent) {
        if ("socketSendLogin" == intent.action) {
            val bundle = intent.extras
            if (bundle == null) {
                return
            }
            val sendKey = bundle.getString("sendKey", "")
            sendSocketMessage(sendKey!!)
        } else if ("socketSendStartCharge" == intent.action) {
            val bundle = intent.extras
            if (bundle == null) {
                return
            }
            val sendKey = bundle.getString("sendKey", "")
            sendSocketMessage(sendKey!!)
        } else if ("socketSendEndCharge" == intent.action) {
            val bundle = intent.extras
            if (bundle == null) {
                return
            }
            val sendKey = bundle.getString("sendKey", "")
            sendSocketMessage(sendKey!!)
        } else if ("socketSendRefresh" == intent.action) {
        } else if ("socketSendDisconnect" == intent.action) {
            HHLog.e("TAG", "socket>>>socketDisconnect>>>>需要重新登录>>>>>main")
        }
    }

    var mSocket: Socket? = null


    /**
     * With a connected socket, this arms the countdown (isReceive false, 10 ticks) and starts the
     * timer. It then sends the fixed frame, which reconnects instead if the socket has dropped.
     */
    fun sendSocketHeartMessage() {
        if (mSocket == null) {
            return
        }
        if (mSocket!!.isConnected) {
            isReceive = false
            mEndTime = 10
            startThread()
        }
        sendSocketMessage("6899000000000000000000001111")
    }

    /**
     * Does nothing while no socket exists. Writing happens on a new thread because network I/O is
     * not allowed on the main thread.
     */
    fun sendSocketMessage(sendKey: String) {
        if (mSocket == null) {
            return
        }
        if (mSocket!!.isConnected) {
            Thread {
                try {
                    HHLog.e("TAG", "Socket发送指令：$sendKey")
                    // A null conversion result writes nothing; any write error is only logged.
                    val bytes: ByteArray? = ByteTransformUtil.hexStringToByteArray(sendKey)
                    bytes?.let {
                        outputStream!!.write(bytes)
                    }

                } catch (err: Exception) {
                    Log.e("err", err.toString())
                }
            }.start()
        } else {
            // The command itself is not queued or resent after reconnecting.
            startSocketConnect()
        }
    }

    var outputStream: OutputStream? = null
    var myHandler: MyHandler? = null
    var inputStream: InputStream? = null
    /**
     * Each read fills at most 1460 bytes, so a longer reply, or one split by the network, reaches
     * onReceiveMessage as several separately parsed chunks.
     */
    var RevBuff: ByteArray = ByteArray(1460)

    /**
     * what codes: 1 connected, 0 disconnected, 3 data received with the byte count in arg1 and a
     * copy of the bytes read in obj.
     */
    class MyHandler(val mAct: MainActivity) : Handler() {
        // myHandler is first created by startSocketConnect from initData, so it is bound to the
        // main looper, and these calls run on the main thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // 连接
                1 -> {
                    HHLog.e("TAG", "Socket已链接")
                    // Each successful connect starts a new heartbeat cycle.
                    mAct.sendSocketHeartMessage()
                }
                // 断开连接
                0 -> {
                    HHLog.e("TAG", "Socket断开链接")
                    // Each failed attempt posts 0 again, so attempts repeat with no delay in this
                    // class until isStopReceive is set.
                    mAct.startSocketConnect()
                }
                // 接收
                3 -> {
                    HHLog.e("TAG", "Socket收到消息了")
                    // obj holds the arg1 bytes of this read.
                    var b = ByteArray(msg.arg1)
                    System.arraycopy(msg.obj as ByteArray, 0, b, 0, msg.arg1)
                    // Spaces are stripped so prefix checks and the resultCode index work on
                    // continuous hex digits.
                    mAct.onReceiveMessage(ByteTransformUtil.byteToHexStr(b).replace(" ", ""))

                }
            }
        }
    }

    /**
     * The Socket constructor blocks until connected or throws, so the attempt runs on its own
     * thread and reports through myHandler.
     */
    private fun startSocketConnect() {
        // No new connection once the screen is destroyed.
        if (isStopReceive) return
        if (myHandler == null) {
            myHandler = MyHandler(this)
        }
        Thread {
            // A fresh Message has what 0, so an attempt that reaches neither branch below is
            // reported as a disconnect.
            val message: Message = myHandler!!.obtainMessage()
            try {
                // The connection being replaced is closed first.
                mSocket?.close()
                mSocket = Socket(Config.SOCKET_IP, Config.SOCKET_PORT)
                if (mSocket!!.isConnected) {
                    message.what = 1
                    inputStream = mSocket!!.getInputStream()
                    outputStream = mSocket!!.getOutputStream()
                    // The reader is started before what 1 is posted, so replies to the first
                    // heartbeat can be read.
                    Recv()
                }
            } catch (e: Exception) {
                message.what = 0
            }
            myHandler!!.sendMessage(message)
        }.start()
    }

    private var timingThread: TimingThread? = null

    /**
     * The timer is created once with a 1000 ms delay and this activity as listener; later calls
     * only restart it.
     */
    private fun startThread() {
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread?.threadDelayMillis = 1000.toLong()
            timingThread?.setLoadListener(this)
        }
        timingThread?.startThread()
    }

    private var isReceive: Boolean = false
    private var mEndTime = 10
    /**
     * Each tick lowers mEndTime. Starting from 10, the ticks at 10 down to 1 only count, and the
     * next tick, at 0, stops the timer. It then resends the heartbeat if an answer came, or
     * broadcasts socketDisconnect.
     */
    override fun onLoading() {
        if (mEndTime <= 0) {
            timingThread!!.stopThread()
            if (isReceive) {
                HHLog.e("TAG", "socket>>>继续发送心跳包>>>>>>>>>")
                sendSocketHeartMessage();
            } else {
                HHLog.e("TAG", "socket>>>需要重新登录Socket>>>>>>>>>")
                sendBroadcast(Intent("socketDisconnect"))
            }
        }
        // After the stop, this leaves mEndTime at -1 until the next heartbeat or reply resets it
        // to 10.
        mEndTime--
    }

    var isStopReceive: Boolean = false
    fun Recv() {
        Thread {
            // The loop ends on end of stream or a read error; both post what = 0, which makes the
            // handler reconnect. It also ends once onDestroy sets isStopReceive.
            while (!isStopReceive && mSocket != null && mSocket!!.isConnected) {
                Log.e("TAG", "收到消息了>>>>>>>>>>>>>>>")
                try {
                    // read blocks this thread until data, end of stream or an error arrives;
                    // length is the number of bytes actually filled.
                    val length = inputStream!!.read(RevBuff)
                    if (length != -1) {
                        val msg: Message = myHandler!!.obtainMessage()
                        msg.what = 3
                        msg.arg1 = length
                        // Passes a copy, since the next read refills RevBuff before the handler
                        // may have run.
                        msg.obj = RevBuff.copyOf(length)
                        myHandler!!.sendMessage(msg)
                    } else {
                        val msg: Message = myHandler!!.obtainMessage()
                        msg.what = 0
                        myHandler!!.sendMessage(msg)
                        break
                    }
                } catch (err: java.lang.Exception) {
                    val msg: Message = myHandler!!.obtainMessage()
                    msg.what = 0
                    myHandler!!.sendMessage(msg)
                    break
                }
            }
        }.start()
    }

    /**
     * 收到返回数据
     */
    fun onReceiveMessage(result: String) {
        HHLog.e("TAG", "Socket收到消息了：" + result)
        var resultCode = ""
        // resultCode is one hex digit, the fifth character from the end; for a 28-character reply
        // it is index 23. A reply of five characters or fewer leaves it empty, which matches no
        // success code, so the known prefixes show their failure toast.
        if (result.length > 0 && result.length > 5) {
            resultCode = result.substring(result.length - 5, result.length - 4)
        }
        HHLog.e("TAG", "Socket收到消息了，resultCode：$resultCode")
        if (result.startsWith("6812")) { // 登录
            if (resultCode == "0") {
                sendBroadcast(Intent("loginSocket"))
            } else {
                showToastShort("电桩登录失败！")
            }
        } else if (result.startsWith("6886")) { // 开始充电
            // Start accepts code 0 or 3 as success, while login and end accept only 0.
            if (resultCode == "0" || resultCode == "3") {
                sendBroadcast(Intent("startCharge"))
            } else {
                showToastShort("启动失败")
            }
        } else if (result.startsWith("6887")) { // 结束充电
            if (resultCode == "0") {
                sendBroadcast(Intent("endCharge"))
            } else {
                showToastShort("结束充电失败")
            }
        } else if (result.startsWith("6808") || result.startsWith("6809")) { // 刷新数据
            // Refresh replies are broadcast whatever their resultCode.
            sendBroadcast(Intent("refresh"))
        } else {
            // Any reply without a known prefix counts as the heartbeat answer. It marks isReceive,
            // resets the countdown and restarts the timer, so the next heartbeat goes out when the
            // countdown ends.
            isReceive = true
            mEndTime = 10
            startThread()
        }
    }

    /**
     * Stops the heartbeat countdown, closes the socket, drops pending socket messages and
     * unregisters the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        // This is set before the socket is closed. The reader's failed read then posts 0, and
        // startSocketConnect returns early on that flag; removeCallbacksAndMessages drops anything
        // already queued.
        isStopReceive = true
        if (timingThread != null) {
            timingThread!!.stopThread()
        }
        mSocket?.close()
        myHandler?.removeCallbacksAndMessages(null)
        if (mRecevier != null) {
            unregisterReceiver(mRecevier)
        }
    }
}
