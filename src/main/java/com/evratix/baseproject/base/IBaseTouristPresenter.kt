/*
 * Read-only access to the gold currency: its name, the config that holds its ratio, and conversion
 * from gold to fen.
 */
package com.evratix.baseproject.base

import com.evratix.baseproject.config.SystemConfigBean

interface IBaseTouristPresenter {
    /** The system config, null before any is loaded. */
    val systemConfigBean: SystemConfigBean?
    val goldName: String

    /** A gold amount as money, in fen. */
    fun currency2Fen(currency: Int): Long
}
