/*
 * One price option of a VIP level; choosed is its only mutable field.
 */
package com.evratix.thinksnsplus.data.beans.vip

/** One cost option of a level: its months, price in yuan and the gold given away. */
class VipCostBean(
        val duration: Int = COST_MONTH,
        val price: Double = 0.0,
        val currency: Int = 0,
        val enable: Boolean = false,
        var choosed: Boolean = false
) {
    companion object {
        /**
         * duration counts months, so a season is 3.
         */
        const val COST_MONTH = 1
        const val COST_SEASON = 3
        const val COST_YEAR = 12
    }
}
