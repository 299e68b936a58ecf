/*
 * Answers VIP questions from a user's VipBean, turning its UTC end time into local epoch
 * milliseconds with TimeUtils before comparing or formatting it.
 */
package com.evratix.thinksnsplus.utils

import com.evratix.common.utils.TimeUtils
import com.evratix.thinksnsplus.data.beans.UserInfoBean

object VipUtils {
    /** A member is a VIP whose end time has not passed. */
    @JvmStatic
    fun checkIsMember(vip: UserInfoBean.VipBean?): Boolean {
        // No vip or no end_time counts as not a member.
        val endTime = vip?.end_time ?: return false
        return TimeUtils.utc2LocalLong(endTime) > System.currentTimeMillis()
    }

    /** The end time's day, yyyy-MM-dd. */
    @JvmStatic
    fun getVipEndTimeDisplay(endTime: String): String = TimeUtils.getYeayMonthDay(TimeUtils.utc2LocalLong(endTime))
}
