/*
 * Holds an id and name pair whose name is the text shown in picker view lists.
 */
package com.valtavia.wxl.chargingpro.info

import com.wt.weiutils.contrarywind.interfaces.IPickerViewData

/**
 * 数据表
 */

data class AddressInfoPO(val id: Int, val name: String):IPickerViewData
{
    override fun getPickerViewText(): String = name

}
