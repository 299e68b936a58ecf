/*
 * Exposes the user calls of ApiService as observables that run on the IO scheduler and answer on
 * the main thread. Only phone registration adds a step: its AuthBean is saved to AuthRepository as
 * a new login, on the IO thread, before any subscriber sees it, and a failed request saves
 * nothing.
 */
package com.evratix.thinksnsplus.data.source.repository

import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.UserInfoBean
import com.evratix.thinksnsplus.data.source.remote.ApiService
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable

/**
 * authRepository is public, so holders of this repository reach the stored login through it.
 */
@Singleton
class UserInfoRepository @Inject constructor(private val service: ApiService, val authRepository: AuthRepository) {

    fun setUserInviteCode(inviteCode: String): Observable<Any> = service.setUserInviteCode(inviteCode).ioToMain()

    fun getUserInfoByNames(name: String): Observable<List<UserInfoBean>> = service.getUserInfoByNames(name).ioToMain()

    /**
     * The new account's login is stored at once, so the calls that follow are made as that user.
     */
    fun registerByPhoneAndInviteCode(phone: String, name: String, code: String, inviteCode: String): Observable<AuthBean> =
            service.registerByPhone(phone, name, code, inviteCode)
                    .doOnNext { authRepository.saveAuthBean(it, true) }
                    .ioToMain()

    val currentLoginUserPermissions: Observable<List<String>>
        get() = service.getCurrentLoginUserPermissions().ioToMain()

    fun bindWithLogin(provider: String, accessToken: String): Observable<Any> =
            service.bindWithLogin(provider, accessToken).ioToMain()
}
