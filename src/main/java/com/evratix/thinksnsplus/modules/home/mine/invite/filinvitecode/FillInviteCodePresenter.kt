/*
 * Handles two invite-code flows for the view: attaching an invite code to the logged-in account,
 * and registering a new account by phone with an invite code. Registration first settles on a
 * username, then asks the server whether that name is taken. On a duplicate it throws
 * NameExistException, which RegisterRetryPolicy lets retryWhen resubscribe with a freshly
 * generated name. After a successful register it attaches permissions, stores auth, user and
 * account data locally, optionally binds a third-party login, and reports to the view.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import android.os.Bundle
import android.text.TextUtils

import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.RegexUtils
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppBasePresenter
import com.evratix.thinksnsplus.base.BaseSubscribeForV2
import com.evratix.thinksnsplus.data.beans.AccountBean
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.ThridInfoBean
import com.evratix.thinksnsplus.data.source.local.AccountBeanGreenDaoImpl
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.modules.login.LoginPresenter

import javax.inject.Inject

import org.simple.eventbus.EventBus

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class FillInviteCodePresenter @Inject constructor(rootView: FillInviteCodeContract.View) : AppBasePresenter<FillInviteCodeContract.View>(rootView), FillInviteCodeContract.Presenter {
    /**
     * Field-injected, so it is usable only after injection; registerByPhone saves the phone number
     * through it as an AccountBean stamped with the current time in milliseconds.
     */
    @Inject
    lateinit var accountGreenDao: AccountBeanGreenDaoImpl

    /**
     * 尝试注册的用户名，重名时会重新生成后重试
     */
    var userName: String = ""

    override fun fillInviteCode(inviteCode: String) {
        // Only an empty string is rejected locally; any other code, including whitespace, goes to
        // the server.
        if (inviteCode.isEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.input_invite_code_tip))
            return
        }
        addSubscription(userInfoRepository.setUserInviteCode(inviteCode).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onFailure(throwable: Throwable?) {
                super.onFailure(throwable)
                handleError(throwable)
            }

            override fun onCodeError(message: String?, code: Int) {
                super.onCodeError(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onSuccess(data: Any?) {
                //更新本地用户信息
                val authBean = userInfoRepository.authRepository.authBean
                // The safe calls skip the mark when no auth bean or user is cached, but the save
                // and the success callback still run.
                authBean?.user?.inviter = 1
                userInfoRepository.authRepository.saveAuthBean(authBean, false)
                mRootView.fillInviteCodeSuccess()
            }
        }))
    }

    /**
     * Registered here means logged in: the result is authRepository.isLogin.
     */
    override fun isRegistered(): Boolean {
        return authRepository.isLogin
    }

    /**
     * Thrown inside the registration chain to signal a taken name; RegisterRetryPolicy matches
     * exactly this type as an extra retry case.
     */
    class NameExistException : Exception()

    /**
     * check username
     *
     * @param username username
     * @return true -> error
     */
    private fun checkUsername(username: String): Boolean {
        /**
         * Returns true for a rejected name. The checks run in order and stop at the first failure:
         * byte length outside the resource min and max, then a true result from
         * RegexUtils.isUsernameNoNumberStart, then failing RegexUtils.isUsername.
         */
        if (!RegexUtils.isUsernameLength(username, mContext.resources.getInteger(R.integer.username_min_byte_length), mContext.resources.getInteger(R.integer.username_max_byte_length))) {
            return true
        }
        if (RegexUtils.isUsernameNoNumberStart(username)) {
            return true
        }
        return !RegexUtils.isUsername(username)
    }

    override fun registerByPhone(userName: String, phone: String, code: String, inviteCode: String, thridInfoBean: ThridInfoBean?) {
        this.userName = userName
        // 如果用户名为空或者非法 自动生成一个用户名
        if (TextUtils.isEmpty(userName) || checkUsername(userName)) {
            this.userName = LoginPresenter.RANDOM_USERNAME_PREFIX + RegexUtils.getRandomUserName(6, true)
        }
        // defer reads the userName field again on every subscription. So when retryWhen
        // resubscribes after NameExistException, the lookup and the register call use the name
        // generated just before the throw. A name counts as free only when getUserInfoByNames
        // gives null or an empty list.
        addSubscription(Observable.defer { Observable.just(this.userName) }
                .flatMap { name -> userInfoRepository.getUserInfoByNames(name) }
                .flatMap { userInfoBeans ->
                    if (!userInfoBeans.isNullOrEmpty()) {
                        // 名字重复了，生成一个新的用户名
                        this@FillInviteCodePresenter.userName = LoginPresenter.RANDOM_USERNAME_PREFIX + RegexUtils.getRandomUserName(6, true)
                        // If this error is not retried, it reaches onFailure below and shows the
                        // generic network text.
                        throw NameExistException()
                    }
                    // Gift list info is fetched and saved before the register call, so a failure
                    // there also fails registration.
                    systemRepository.giftListInfos.flatMap {
                        SystemRepository.saveGiftListInfos(it)
                        userInfoRepository.registerByPhoneAndInviteCode(phone, this.userName, code, inviteCode)
                    }
                }
                .subscribeOn(Schedulers.io())
                .retryWhen(RegisterRetryPolicy())
                .observeOn(AndroidSchedulers.mainThread())
                .map { authBean ->
                    mRootView.showSnackSuccessMessage("注册成功")
                    // Runs on the main thread because of the observeOn above. It fires before
                    // permissions are fetched and data is saved, so it is posted even if those
                    // later steps fail.
                    EventBus.getDefault().post(Bundle(), "invite_page_register_success")
                    authBean
                }
                .observeOn(Schedulers.io())
                .flatMap { authBean ->
                    userInfoRepository.currentLoginUserPermissions.map {
                        authBean.userPermissions = it
                        authBean
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // Saved with true after permissions were attached, then the user row is
                    // inserted or replaced and the phone saved as an account.
                    authRepository.saveAuthBean(it, true)
                    userInfoGreenDao.insertOrReplace(it.user)
                    accountGreenDao.saveAccount(AccountBean(System.currentTimeMillis(), phone))
                    if (thridInfoBean != null) {
                        // Runs only when third-party info was passed. The stream still emits the
                        // outer AuthBean, so a bind error fails the whole registration callback.
                        userInfoRepository.bindWithLogin(thridInfoBean.provider, thridInfoBean.access_token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { _ ->
                                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.bind_success))
                                    it
                                }
                                .observeOn(Schedulers.io())
                    } else {
                        Observable.just(it)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<AuthBean>() {
                    override fun onFailure(throwable: Throwable?) {
                        super.onFailure(throwable)
                        throwable?.printStackTrace()
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))

                    }

                    override fun onSuccess(data: AuthBean) {
                        mRootView.registerSuccess(data)
                    }

                    override fun onCodeError(message: String?, code: Int) {
                        super.onCodeError(message, code)
                        // Falls back to the network error text when the server sends no message.
                        mRootView.showSnackErrorMessage(message ?: mContext.getString(R.string.err_net_not_work))

                    }

                }))
    }
}
