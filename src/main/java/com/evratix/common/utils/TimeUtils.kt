/*
 * Parses server UTC time text to millis and formats millis as dates.
 */
package com.evratix.common.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * A UTC time "yyyy-MM-dd HH:mm:ss" as epoch millis.
     */
    @JvmStatic
    fun utc2LocalLong(utcTime: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Unparsable text throws ParseException.
        return format.parse(utcTime)!!.time
    }

    /**
     * Uses the device's time zone, so 0 shows as 1969-12-31 west of UTC.
     */
    @JvmStatic
    fun getYeayMonthDay(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis)
}
