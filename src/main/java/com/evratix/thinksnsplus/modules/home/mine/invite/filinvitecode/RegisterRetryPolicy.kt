package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import com.evratix.rxerrorhandler.functions.RetryWithInterceptDelay

/**
 * 1000 / 10 is 100. Only NameExistException is added as a retry case below.
 */
class RegisterRetryPolicy : RetryWithInterceptDelay(1000 / 10, 5) {

    override fun extraReTryCondition(throwable: Throwable?): Boolean {
        return throwable is FillInviteCodePresenter.NameExistException
    }


}
