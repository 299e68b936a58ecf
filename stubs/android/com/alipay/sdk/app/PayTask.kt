// Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves.
// No payment service is reached: every payment answers unpaid (status 6001, with a memo), unless
// a test itself sets answerPaidForTest.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity?) {

    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> =
            if (answerPaidForTest) {
                mapOf("resultStatus" to "9000", "memo" to "", "result" to orderInfo.orEmpty())
            } else {
                mapOf("resultStatus" to "6001", "memo" to "支付未完成", "result" to "")
            }

    companion object {
        /** Only a test's own call sets this. */
        @JvmStatic
        var answerPaidForTest = false
    }
}
