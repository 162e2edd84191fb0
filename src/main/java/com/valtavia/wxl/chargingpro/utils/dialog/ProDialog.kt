/*
 * Base for the app's dialogs that adds two string-to-number formatters, each producing five
 * decimal places rounded away from zero, with "0.00000" returned for null or empty input.
 */
package com.valtavia.wxl.chargingpro.utils.dialog

import android.content.Context
import java.math.RoundingMode
import java.text.DecimalFormat

abstract class ProDialog(context: Context) : BaseDialog(context) {
    /**
     * String转换为保留小数点后五位的字符串（直进位），空值返回"0.00000"
     */
    fun StringToFormatToOne(s: String?): String {
        return if (s != null && s.isNotEmpty()) {
            val df = DecimalFormat("#0.00000")
            df.roundingMode = RoundingMode.UP
            df.format(s.toDouble())
        } else
            "0.00000"
    }

    /**
     * String转换为保留小数点后五位的字符串（直进位），空值返回"0.00000"
     */
    fun StringToFormatToTwo(s: String?): String {
        return if (s != null && s.isNotEmpty()) {
            val df = DecimalFormat("#0.00000")
            df.roundingMode = RoundingMode.UP
            df.format(s.toDouble())
        } else
            "0.00000"
    }
}
