/*
 * Defines the contract between the invite-code fragment and its presenter. The view reports
 * whether it runs in register mode and receives the two success callbacks. The presenter either
 * submits an invite code or registers by phone with one, and reports whether registration has
 * finished.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.ThridInfoBean

interface FillInviteCodeContract {
    interface View : IBaseView<Presenter> {
        fun isRegister(): Boolean
        fun fillInviteCodeSuccess()
        fun registerSuccess(authBean: AuthBean)
    }

    interface Presenter : IBaseTouristPresenter {
        fun fillInviteCode(inviteCode: String)
        fun registerByPhone(
            userName: String,
            phone: String,
            code: String,
            inviteCode: String,
            thridInfoBean: ThridInfoBean?
        )

        fun isRegistered(): Boolean
    }
}
