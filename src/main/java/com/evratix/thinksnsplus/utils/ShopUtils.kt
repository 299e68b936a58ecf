/*
 * Formats fen amounts as yuan; Locale.US keeps the decimal separator a dot whatever the device
 * locale is.
 */
package com.evratix.thinksnsplus.utils

import android.content.Context
import java.util.Locale

object ShopUtils {
    /** fen as yuan with two decimals: 150 -> "1.50". */
    @JvmStatic
    fun convertPriceToStr(context: Context?, fen: Long): String = String.format(Locale.US, "%.2f", fen / 100.0)
}
