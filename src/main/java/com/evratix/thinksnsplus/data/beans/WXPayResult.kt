package com.evratix.thinksnsplus.data.beans

/** WeChat's answer to a payment: 0 paid, -2 cancelled, other failed. */
class WXPayResult(val code: Int)
