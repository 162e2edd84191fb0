package com.valtavia.wxl.chargingpro.info

/**
 * 地址表
 */
data class PCACodePO(val id:Int,val name:String,val two_list:List<CCodePO>)
