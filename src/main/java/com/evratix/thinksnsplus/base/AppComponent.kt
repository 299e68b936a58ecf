/*
 * The app-wide component. Screens' components reach these objects only through its provision
 * methods, and its @Singleton scope lets the scoped bindings keep one instance for the process.
 */
package com.evratix.thinksnsplus.base

import android.app.Application
import com.evratix.thinksnsplus.data.source.local.AccountBeanGreenDaoImpl
import com.evratix.thinksnsplus.data.source.local.UserInfoBeanGreenDaoImpl
import com.evratix.thinksnsplus.data.source.repository.AuthRepository
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.data.source.repository.UserInfoRepository
import dagger.Component
import javax.inject.Singleton

/** What the screens' components take from the app. */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    /**
     * The Application that AppModule was given.
     */
    fun application(): Application
    fun userInfoRepository(): UserInfoRepository
    fun authRepository(): AuthRepository
    fun systemRepository(): SystemRepository
    fun userInfoGreenDao(): UserInfoBeanGreenDaoImpl
    fun accountGreenDao(): AccountBeanGreenDaoImpl
}
