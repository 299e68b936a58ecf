/*
 * Every field defaults to null, so a missing pay_data or key reaches the caller as null rather
 * than as an error.
 */
package com.evratix.thinksnsplus.data.beans.vip

/** A VIP order made for WeChat pay, with what WeChat's pay request needs. */
class VipWechatPayOrderBean(val pay_data: PayData? = null) {
    class PayData(
            val partnerid: String? = null,
            val prepayid: String? = null,
            val packagestr: String? = null,
            val noncestr: String? = null,
            val timestamp: String? = null,
            val sign: String? = null
    )
}
