/*
 * Base presenter. Dagger fills its fields and then calls setupListeners, which links the view to
 * this presenter and ties request subscriptions and event bus registration to the view's
 * lifecycle. It also answers the gold questions from the stored system config.
 */
package com.evratix.thinksnsplus.base

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.config.SystemConfigBean
import com.evratix.common.mvp.i.IBaseView
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.data.source.local.UserInfoBeanGreenDaoImpl
import com.evratix.thinksnsplus.data.source.repository.AuthRepository
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.data.source.repository.UserInfoRepository
import java.io.IOException
import javax.inject.Inject
import org.simple.eventbus.EventBus
import rx.Subscription
import rx.subscriptions.CompositeSubscription

abstract class AppBasePresenter<V : IBaseView<*>>(rootView: V) : IBaseTouristPresenter {
    protected val mRootView: V = rootView
    /**
     * Once this is unsubscribed on destroy, anything added later is unsubscribed at once.
     */
    private val subscriptions = CompositeSubscription()

    @Inject
    lateinit var mContext: Application
    @Inject
    lateinit var userInfoRepository: UserInfoRepository
    @Inject
    lateinit var authRepository: AuthRepository
    @Inject
    lateinit var systemRepository: SystemRepository
    @Inject
    lateinit var userInfoGreenDao: UserInfoBeanGreenDaoImpl

    /**
     * Once injected: hands itself to its view, and lets go of its requests and the event bus when
     * the view goes.
     */
    @Inject
    fun setupListeners() {
        // V is only known as IBaseView<*>, which accepts no presenter, so the cast is needed to
        // pass this.
        @Suppress("UNCHECKED_CAST")
        (mRootView as IBaseView<Any>).setPresenter(this)
        // useEventBus() is read here and again on destroy, so an override must return the same
        // value both times.
        if (useEventBus()) EventBus.getDefault().register(this)
        (mRootView as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Only a view that is a LifecycleOwner, such as a TSFragment, gets this cleanup;
                // other views keep their subscriptions.
                subscriptions.unsubscribe()
                if (useEventBus()) EventBus.getDefault().unregister(this)
            }
        })
    }

    open fun useEventBus(): Boolean = false

    protected fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    /** Shows the network text for a network error or an error without message, else the message. */
    protected fun handleError(throwable: Throwable?) {
        val message = throwable?.message
        // A SocketTimeoutException is an IOException, so it shows the network text even when it
        // has a message; other errors show their own message.
        mRootView.showSnackErrorMessage(
                if (throwable is IOException || message.isNullOrEmpty()) mContext.getString(R.string.err_net_not_work) else message)
    }

    override val systemConfigBean: SystemConfigBean?
        get() = SystemRepository.getSystemConfigBean(mContext)

    override val goldName: String
        get() = SystemRepository.getGoldName(mContext)

    /**
     * Long math avoids Int overflow: 250 gold at ratio 100 is 25000/100 = 250 fen. The division
     * truncates, so 10 gold at ratio 3 gives 333.
     */
    override fun currency2Fen(currency: Int): Long = currency * 100L / SystemRepository.getSystemConfigBean(mContext).goldRatio
}
