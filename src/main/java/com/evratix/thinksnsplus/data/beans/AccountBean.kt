package com.evratix.thinksnsplus.data.beans

/** An account name used to log in on this device. */
data class AccountBean(val id: Long, val account: String)
