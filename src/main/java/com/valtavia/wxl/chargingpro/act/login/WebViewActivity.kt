/*
 * Page viewer driven by the "type" extra: it titles the screen from the type, posts the type to
 * the page endpoint and renders the returned HTML in `webView`. The order is `initView`, then
 * `loadDataAction`, then `handler`, which runs when the reply arrives.
 */
package com.valtavia.wxl.chargingpro.act.login

import android.os.Message
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.base.Config
import com.valtavia.wxl.chargingpro.base.ProActivity
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.ui_text.*
import org.json.JSONObject

class WebViewActivity : ProActivity() {
    var type = ""
    override fun initData() {

    }

    override fun initView() {
        setStatusBar(R.color.white)
        // The template turns a missing extra into the text "null". That matches no branch, so the
        // title is left unchanged, but the request is still sent.
        type = "${intent.getStringExtra("type")}"
        if (type == "1")
            titleBar!!.setTitle("注册协议")
        else if (type == "2")
            titleBar!!.setTitle("隐私政策")
        else if (type == "3")
            titleBar!!.setTitle("用户协议")
        else if (type == "4")
            titleBar!!.setTitle("关于我们")
        else if (type == "5")
            titleBar!!.setTitle("优惠券说明")
        else if (type == "6")
            titleBar!!.setTitle("插枪帮助")
        // The request is sent for every type, including ones with no title branch.
        loadDataAction()
    }

    override fun initListener() {

    }

    override fun setContentView(): Int {
        return R.layout.ui_text
    }

    private fun loadDataAction() {
        val obj = JSONObject()
        obj.put("type", type)
        HttpUtil.getInstance().postJson(
            Config.GET_PAGE_URL, obj.toString(),
            Config.GET_PAGE_CODE, "", handler
        )
        loadingDialog!!.show()
    }

    /**
     * Only GET_PAGE_CODE replies are handled. A non-200 code or a missing "data" dismisses the
     * loading dialog and leaves the page empty.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        if (msg.what == Config.GET_PAGE_CODE) {
            loadingDialog!!.dismiss()
            val json = JSONObject(obj)
            val code = json.optInt("code")
            when (code) {
                200 -> {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        val content = data.optString("content")
                        // The script runs on window load and sets every image to 100% width with
                        // auto height, so images fit the view. This local `data` shadows the JSON
                        // object above.
                        val data =
                            "<script type='text/javascript'> window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}</script>" + content
                        webView.loadDataWithBaseURL(
                            "http://webhost.net",
                            data, "text/html", "UTF-8", null
                        );
                    }
                }
            }
        }
    }
}
