/*
 * Pairs the VIP screen's view, which is handed the loaded VipConfigBean, with a presenter that
 * loads that config, starts an Alipay or WeChat payment for a level and duration, and upgrades
 * membership.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView
import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean

interface VipContract {
    interface View : IBaseView<Presenter> {
        fun getVipConfigSuccess(vipConfigBean: VipConfigBean)
    }

    interface Presenter : IBaseTouristPresenter {
        fun goPayWithAlipay(level: String, duration: Int)
        fun goPayWithWechat(level: String, duration: Int)
        fun upgradeVip()
        fun getVipConfig()
    }
}
