/*
 * Sets up the process: it builds the app's Dagger component, registers ActivityHandler and fires
 * the first system config request before any activity starts.
 */
package com.evratix.thinksnsplus.base

import android.app.Application
import com.evratix.common.utils.ActivityHandler
import com.evratix.thinksnsplus.data.beans.AuthBean

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must come first: getAppComponent() reads a lateinit field and throws until this
        // assignment.
        AppComponentHolder.appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
        registerActivityLifecycleCallbacks(ActivityHandler.getInstance())
        // The result is ignored here and errors are only printed, so startup never waits on this
        // request.
        AppComponentHolder.getAppComponent().systemRepository().systemConfig
                .subscribe({}, { it.printStackTrace() })
    }

    object AppComponentHolder {
        internal lateinit var appComponent: AppComponent

        @JvmStatic
        fun getAppComponent(): AppComponent = appComponent
    }

    companion object {
        /** The stored login; an empty one when nobody is logged in. */
        @JvmStatic
        fun getCurrentLoginAuth(): AuthBean =
                AppComponentHolder.getAppComponent().authRepository().authBean ?: AuthBean()
    }
}
