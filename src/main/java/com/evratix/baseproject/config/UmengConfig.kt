/*
 * One compile-time constant, inlined into any code that reads it.
 */
package com.evratix.baseproject.config

object UmengConfig {
    /** The app's id on the WeChat open platform (a placeholder until the app is registered there). */
    const val WEIXIN_APPID = "wx0000000000000000"
}
