/*
 * Turns ApiService calls for the system config, gifts, VIP config, VIP orders and upgrades into
 * observables that run on the IO scheduler and answer on the main thread through ioToMain. Static
 * companion functions keep the system config and gift list as Gson JSON in the private system
 * preferences file, so they can be read without an instance. The VIP config goes to
 * AppConfigDataHandler instead. Because doOnNext comes before ioToMain, each save runs on the IO
 * thread before the value reaches a main-thread subscriber.
 */
package com.evratix.thinksnsplus.data.source.repository

import android.app.Application
import android.content.Context
import com.evratix.baseproject.config.SystemConfigBean
import com.evratix.thinksnsplus.base.AppConfigDataHandler
import com.evratix.thinksnsplus.data.beans.vip.VipAlipayOrderBean
import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean
import com.evratix.thinksnsplus.data.beans.vip.VipWechatPayOrderBean
import com.evratix.thinksnsplus.data.source.remote.ApiService
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** A request made off the main thread, answered on it. */
internal fun <T> Observable<T>.ioToMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@Singleton
class SystemRepository @Inject constructor(private val service: ApiService, context: Application) {

    // Each construction stores the application context in the companion, and saveGiftListInfos
    // needs it. Until a SystemRepository has been built, that call throws, because appContext is
    // lateinit.
    init {
        appContext = context
    }

    /** Loads the system config and saves it for getSystemConfigBean. */
    val systemConfig: Observable<SystemConfigBean>
        get() = service.getSystemConfig().doOnNext { saveSystemConfigBean(appContext, it) }.ioToMain()

    val giftListInfos: Observable<List<Any>>
        get() = service.getGiftList().ioToMain()

    fun getAlipayVipPayOrder(count: Int, duration: Int, level: String): Observable<VipAlipayOrderBean> =
            service.getAlipayVipPayOrder(count, duration, level).ioToMain()

    fun getWechatVipPayOrder(count: Int, duration: Int, level: String): Observable<VipWechatPayOrderBean> =
            service.getWechatVipPayOrder(count, duration, level).ioToMain()

    fun vipUpgrade(level: String): Observable<Any> = service.vipUpgrade(level).ioToMain()

    /** The VIP config, kept in AppConfigDataHandler. */
    val vipConfig: Observable<VipConfigBean>
        get() = service.getVipConfig().doOnNext { AppConfigDataHandler.getInstance().setVipConfigBean(it) }.ioToMain()

    companion object {
        private const val PREFS = "system"
        private const val KEY_CONFIG = "system_config"
        // Public, unlike the other keys, so code elsewhere can read the saved gift list from the
        // same file.
        const val KEY_GIFTS = "gift_list"
        private lateinit var appContext: Context

        /** The saved system config; an empty one before any is saved. */
        @JvmStatic
        fun getSystemConfigBean(context: Context): SystemConfigBean =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null)
                        ?.let { Gson().fromJson(it, SystemConfigBean::class.java) } ?: SystemConfigBean()

        @JvmStatic
        fun saveSystemConfigBean(context: Context, config: SystemConfigBean) {
            // commit writes synchronously, so a getSystemConfigBean right after this sees the new
            // config.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_CONFIG, Gson().toJson(config)).commit()
        }

        // Parses the whole saved config on every call; with none saved it gives the goldName of a
        // default SystemConfigBean.
        @JvmStatic
        fun getGoldName(context: Context): String = getSystemConfigBean(context).goldName

        @JvmStatic
        fun saveGiftListInfos(gifts: List<Any>) {
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_GIFTS, Gson().toJson(gifts)).commit()
        }
    }
}
