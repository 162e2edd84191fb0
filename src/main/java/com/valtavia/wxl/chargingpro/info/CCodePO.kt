/*
 * Groups an id and name with a nested list of AddressInfoPO entries.
 */
package com.valtavia.wxl.chargingpro.info

data class CCodePO(val id:Int,val name:String,val three_list:List<AddressInfoPO>)
