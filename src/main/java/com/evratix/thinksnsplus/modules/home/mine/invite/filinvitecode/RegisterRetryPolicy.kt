package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import com.evratix.rxerrorhandler.functions.RetryWithInterceptDelay

/**
 * Retries every 100 ms, at most 5 times. Only NameExistException is added as a retry case below.
 */
class RegisterRetryPolicy : RetryWithInterceptDelay(100, 5) {

    override fun extraReTryCondition(throwable: Throwable?): Boolean {
        return throwable is FillInviteCodePresenter.NameExistException
    }
}
