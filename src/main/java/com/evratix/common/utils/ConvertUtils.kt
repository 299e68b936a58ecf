/*
 * Turns dp into rounded pixels and strips a zero fraction from number text.
 */
package com.evratix.common.utils

import android.content.Context

object ConvertUtils {

    @JvmStatic
    fun dp2px(context: Context?, dpValue: Float): Int =
            (dpValue * context!!.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * "30.0" becomes "30"; any other text stays.
     */
    @JvmStatic
    fun getPrettyNumber(number: String): String {
        val value = number.toDoubleOrNull() ?: return number
        // Infinity equals its own floor, so the isInfinite check keeps "Infinity" as text.
        return if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else number
    }
}
