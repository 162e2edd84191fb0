/*
 * Shows messages as expandable cards: each MessageInfo supplies a title, a time, an unread marker
 * and HTML content drawn in a WebView. The item's status sets the collapsed or expanded state.
 * onBindViewHolder loads the HTML and applies that state, while onUpdateHolder only resizes the
 * WebView and swaps the toggle label and arrow, leaving the loaded page in place. The toggle row
 * is tagged with its position and wired to the click listener given to the constructor.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.chargingpro.Apps
import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.MessageInfo
import com.valtavia.wxl.chargingpro.utils.StringUtils
import com.wt.weiutils.assets.BoldTextView
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

class MessageAdapter : BaseAdapter<MessageInfo> {


    constructor(context: Context, list: ArrayList<MessageInfo>, click: View.OnClickListener) : super(context,list,click)

    override fun onCreateView(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        val view: View = getInflater().inflate(R.layout.item_message, parent, false)
        return flexView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position:Int) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)

        flexView.text_title.setText(info!!.title)
        flexView.textTime.setText(info.create_time)
        // A look value of 1 hides the marker; any other value shows it.
        if (info.look==1)
        {
            flexView.text_look.visibility=View.GONE
        }
        else{
            flexView.text_look.visibility=View.VISIBLE
        }
        // StringUtils wraps the content with size 13 and colour #6C6C6C. The result goes to the
        // WebView as text/html in UTF-8, with a fixed base URL against which relative links
        // resolve.
        val content=StringUtils.getHtmlDataSetFontSizeAndColor(info.content,13,"#6C6C6C")
        flexView.webView.loadDataWithBaseURL("http://webhost.net", content,"text/html" , "UTF-8", null)
        // The plain text view stays hidden, and the WebView carries the content instead.
        flexView.text_content.visibility=View.GONE
        // Status 0 is collapsed: the "expand" label, the bottom arrow, and a WebView height of
        // Apps.dp2px(50F). Any other status is expanded: the "collapse" label, the top arrow, and
        // WRAP_CONTENT height so the whole page shows.
        if (info.status==0)
        {
            flexView.text_status.setText("展开")
            flexView.image_status.setImageResource(R.drawable.bottom)
            flexView.text_content.setMaxLines(3)
            // The existing LayoutParams are changed and then assigned back, because assigning them
            // is what makes the view request a new layout.
            val params = flexView.webView.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = Apps.dp2px(50F)
            }
            flexView.webView.layoutParams = params




        }
        else{
            flexView.text_status.setText("收起")
            flexView.image_status.setImageResource(R.drawable.top)
            flexView.text_content.setMaxLines(100)
            val params = flexView.webView.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            flexView.webView.layoutParams = params


        }
        // Tag and listener are set on every bind because recycled holders move between positions,
        // and the tag carries the row the tap belongs to.
        flexView.linear_status.setTag(position)
        flexView.linear_status.setOnClickListener(getClick())


    }

    /**
     * Applies the same size and label rules as onBindViewHolder but does not reload the HTML or
     * touch the title, time or marker. The page already in the WebView simply grows to
     * WRAP_CONTENT or shrinks to the 50-unit height.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position:Int,payloads:List<Any>) {
        val flexView = holder as flexView
        val info: MessageInfo? = getList().get(position)
        if (info!!.status==0)
        {
            flexView.text_status.setText("展开")
            flexView.image_status.setImageResource(R.drawable.bottom)
            val params = flexView.webView.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = Apps.dp2px(50F)
            }
            flexView.webView.layoutParams = params
        }
        else{
            flexView.text_status.setText("收起")
            flexView.image_status.setImageResource(R.drawable.top)
            val params = flexView.webView.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            flexView.webView.layoutParams = params
        }
    }

    /**
     * Holds the eight child views looked up once in the constructor.
     */
    inner class flexView : RecyclerView.ViewHolder {

        val text_title: BoldTextView
        val text_look: BoldTextView
        val text_content: MediumTextView
        val linear_status: LinearLayout
        val text_status: MediumTextView
        val image_status: ImageView
        val textTime: MediumTextView
        val webView:WebView

        constructor(view: View) : super(view) {
            text_title = view.findViewById(R.id.text_title)
            text_look = view.findViewById(R.id.text_look)
            text_content = view.findViewById(R.id.text_content)
            linear_status = view.findViewById(R.id.linear_status)
            text_status = view.findViewById(R.id.text_status)
            image_status = view.findViewById(R.id.image_status)
            textTime = view.findViewById(R.id.textTime)
            webView = view.findViewById(R.id.webView)
        }
    }

}
