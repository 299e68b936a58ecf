package com.evratix.thinksnsplus.data.beans.vip

/** A VIP level and its cost settings. */
class VipCardBean(
        val level: String = "",
        val name: String = "",
        val enable: Boolean = false,
        val createPrivateTopic: Boolean = false,
        val topic_num: Int = 0,
        val setting: List<VipCostBean> = emptyList()
)
