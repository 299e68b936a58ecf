package com.evratix.thinksnsplus.data.beans.vip

/** A VIP order made for Alipay: the order text that PayTask takes. */
class VipAlipayOrderBean(val pay_data: String = "")
