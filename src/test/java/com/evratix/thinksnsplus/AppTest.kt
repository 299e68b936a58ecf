/*
 * Base of the Robolectric tests: the manifest's Application runs for real against a local server
 * object on the port of the app's api_base_url string. That server is started once per JVM, before
 * the Application asks for the system config. Each test begins with reset server data, VIP config
 * and Alipay answer, once the startup config has been saved. The helpers store logins, launch
 * started activities, pump the main looper and gather visible texts.
 */
package com.evratix.thinksnsplus

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.alipay.sdk.app.PayTask
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.base.AppConfigDataHandler
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.time.Duration
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

/**
 * The app as Android starts it (the Application of the manifest), against the backend stand-in
 * on the address of the app's setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun resetState() {
        server.reset()
        // Cleared so that a VIP config kept by an earlier test cannot fill a screen first.
        AppConfigDataHandler.getInstance().setVipConfigBean(null)
        // PayTask answers unpaid unless a test turns this on.
        PayTask.answerPaidForTest = false
        // the Application loads the system config at start
        waitFor { SystemRepository.getSystemConfigBean(app).invite != null }
    }

    /** Stores the stand-in user's login as a login would. */
    protected fun login(name: String): AuthBean {
        val user = server.user(name)!!
        val auth = JsonObject().apply {
            addProperty("token", user.get("token").asString)
            add("user", user)
        }
        val bean = Gson().fromJson(auth, AuthBean::class.java)
        // isNewLogin true wipes any login that an earlier call stored in the same test.
        AppApplication.AppComponentHolder.getAppComponent().authRepository().saveAuthBean(bean, true)
        return bean
    }

    /** Builds the activity that the app's own call started last. */
    protected fun <T : Activity> launchStarted(type: Class<T>): T {
        // Robolectric removes the most recently started intent from its record, so each started
        // activity can be launched only once.
        val intent = shadowOf(app).nextStartedActivity
        if (intent?.component?.className != type.name) fail("started: $intent")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    companion object {
        lateinit var server: BackendStandIn

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // before the Application starts (and asks for the system config): the setting is read from its file
            if (!::server.isInitialized) server = BackendStandIn(Uri.parse(apiBaseUrl()).port)
        }

        /**
         * Uses a regex over strings.xml rather than the app's resources, so the port is known
         * before the Application exists; !! fails when the entry is missing.
         */
        fun apiBaseUrl(): String = Regex("name=\"api_base_url\">([^<]+)<")
                .find(File("src/main/res/values/strings.xml").readText())!!.groupValues[1]

        /** Runs the main thread's work until the condition holds (requests answer on other threads). */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end) {
                // Each pass runs the main-looper tasks due within 10 ms and checks the condition,
                // then sleeps so IO threads can post their results; after 10 seconds the wait
                // fails.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                if (condition()) return
                Thread.sleep(5)
            }
            fail("condition not met in time")
        }

        /** The texts that the shown views of a tree hold. */
        fun texts(view: View): List<String> = when {
            // A hidden view hides its whole subtree: a visible layout holding one gone TextView
            // and one visible TextView yields a single string.
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
    }
}
