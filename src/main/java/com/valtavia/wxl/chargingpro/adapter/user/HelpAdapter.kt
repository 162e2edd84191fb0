/*
 * Binds MessageInfo items to item_help rows that expand and collapse by status. Each bind sets the
 * title, renders content as HTML in a WebView, and then picks the title color, status icon and
 * WebView visibility from status. The plain text_content view stays hidden in both states.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.utils.StringUtils
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.ProBaseAdapter

import java.util.ArrayList

class HelpAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.item_help, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as flexView
        val bean = list[position]

        vh.text_title.text = bean.title
        vh.text_content.text = bean.content

        // content is passed to StringUtils with size 13 and the color string. The result is loaded
        // whether or not the row is expanded, so the WebView already holds the page when it
        // becomes visible.
        var html_content = StringUtils.getHtmlDataSetFontSizeAndColor(bean.content, 13, "#6C6C6C")
        vh.webView.loadDataWithBaseURL("http://webhost.net", html_content, "text/html", "UTF-8", null)

        // Status 1 means expanded: dark title, the top icon and a visible WebView. Any other value
        // collapses the row, hiding the WebView and showing the right_gray icon.
        if (bean.status == 1){
            //展开
            vh.text_title.setTextColor(Color.parseColor("#000000"))
            vh.image_status.setImageResource(R.drawable.top)
            vh.text_content.visibility = View.GONE
            vh.webView.visibility = View.VISIBLE
        }else{
            //收拢
            vh.text_title.setTextColor(Color.parseColor("#666666"))
            vh.text_content.visibility = View.GONE
            vh.webView.visibility = View.GONE
            vh.image_status.setImageResource(R.drawable.right_gray)
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class flexView(view: View) : RecyclerView.ViewHolder(view) {
        val text_title = view.findViewById(R.id.text_title) as MediumTextView
        val webView = view.findViewById(R.id.webView) as WebView
        val image_status = view.findViewById(R.id.image_status) as ImageView
        val text_content = view.findViewById(R.id.text_content) as MediumTextView
    }
}
