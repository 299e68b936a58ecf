/*
 * Tracks live activities through lifecycle callbacks so that all but the newest can be finished at
 * once. AppApplication registers the single instance.
 */
package com.evratix.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the open screens, in the order they were created; registered with the Application.
 */
class ActivityHandler private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * Holds strong references until each activity's onDestroy removes it.
     */
    private val activities = mutableListOf<Activity>()

    /**
     * Finishes every open screen but the current (last created) one.
     */
    fun finishAllActivityEcepteCurrent() {
        // dropLast copies the list, so removals in onActivityDestroyed never touch the list being
        // iterated. With zero or one activity, nothing is finished.
        activities.dropLast(1).forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityHandler()

        @JvmStatic
        fun getInstance(): ActivityHandler = instance
    }
}
