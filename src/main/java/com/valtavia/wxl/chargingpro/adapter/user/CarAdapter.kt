/*
 * Lists the user's cars. Each row shows the plate number from CarInfo, a default label when
 * is_default is 2, and edit and delete icons whose tag is the row position and whose clicks go to
 * the listener passed in. The user type is read from Share once, when the adapter is built, and
 * then decides for every row whether edit and delete are shown.
 */
package com.valtavia.wxl.chargingpro.adapter.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.chargingpro.R
import com.valtavia.wxl.chargingpro.info.CarInfo
import com.valtavia.wxl.childpro.base.Share
import com.wt.weiutils.assets.MediumTextView
import com.wt.weiutils.base.BaseAdapter

/*我的车*/
class CarAdapter(context: Context, list: ArrayList<CarInfo>, click: View.OnClickListener) :
    BaseAdapter<CarInfo>(
        context,
        list,
        click
    ) {
    /**
     * This is read only at construction, so a change of user type is not seen until a new adapter
     * is made. A value of 2 hides the edit and delete icons.
     */
    var userType: Int = Share.getUserType(context)
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = inflater.inflate(R.layout.item_car, parent, false)
        return flexView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: flexView = holder as flexView
        var info: CarInfo = list.get(position)

        view.text_number.text = info.car_number //车牌号码
        if (info.is_default == 2) {
            //2为默认
            view.text_default.visibility = View.VISIBLE
        } else {
            //非默认
            view.text_default.visibility = View.GONE
        }
        // text_name is hidden on every bind and is never given text.
        view.text_name.visibility = View.GONE

        //去编辑
        view.image_edit.tag = position
        view.image_edit.setOnClickListener(click)

        //去删除
        view.image_delete.tag = position
        view.image_delete.setOnClickListener(click)


        // Both branches set visibility so a recycled holder cannot keep the previous row's state.
        // Any type other than 2 shows the icons.
        if (userType==2){
            view.image_edit.visibility=View.GONE
            view.image_delete.visibility=View.GONE
        }else{
            view.image_edit.visibility=View.VISIBLE
            view.image_delete.visibility=View.VISIBLE
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val view: flexView = holder as flexView
        var info: CarInfo = list.get(position)
    }

    inner class flexView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image_edit: ImageView
        val image_delete: ImageView
        val text_number: MediumTextView
        val text_default: MediumTextView
        val text_name: MediumTextView

        init {
            image_edit = itemView.findViewById(R.id.image_edit)
            image_delete = itemView.findViewById(R.id.image_delete)
            text_number = itemView.findViewById(R.id.text_number)
            text_default = itemView.findViewById(R.id.text_default)
            text_name = itemView.findViewById(R.id.text_name)
        }
    }
}
