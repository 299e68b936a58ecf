/*
 * A process-wide singleton, created when first referenced. The VIP config lives only in memory, so
 * it is null in a new process until something sets it.
 */
package com.evratix.thinksnsplus.base

import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean

/** The configs fetched last, kept for the screens that draw them at once. */
class AppConfigDataHandler private constructor() {
    private var vipConfigBean: VipConfigBean? = null

    fun getVipConfigBean(): VipConfigBean? = vipConfigBean

    fun setVipConfigBean(vipConfigBean: VipConfigBean?) {
        this.vipConfigBean = vipConfigBean
    }

    companion object {
        private val instance = AppConfigDataHandler()

        @JvmStatic
        fun getInstance(): AppConfigDataHandler = instance
    }
}
