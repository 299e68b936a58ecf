/*
 * Runs as one Robolectric test that opens the screen named by the screen property through the
 * app's own starters. That is the VIP screen by default, the invite screen after logging in as
 * xiaoming for invite, and otherwise the register flow built from the name, phone and code
 * properties. It then launches the screen, pumps the main looper for about 1.5 seconds and prints
 * every visible text.
 */
package com.evratix.thinksnsplus

import com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode.FillInviteCodeActivity
import com.evratix.thinksnsplus.modules.home.mine.vip.VipActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): Robolectric is the Android host. Opens the screen named by the
 * property "screen" the way the app's own calls open it, lets its requests finish and prints its texts.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        val screen = System.getProperty("screen", "vip")
        when (screen) {
            "vip" -> VipActivity.start(app)
            "invite" -> FillInviteCodeActivity.navigateAfterAuth(app, login("xiaoming"), null)
            else -> FillInviteCodeActivity.startRegisterFlow(app, FillInviteCodeActivity.createArguments(
                    System.getProperty("name", ""), System.getProperty("phone", ""), System.getProperty("code", "")), null)
        }
        // The register flow starts nothing when the code is empty, so this prints a note instead
        // of failing in launchStarted.
        if (shadowOf(app).peekNextStartedActivity() == null) return println("nothing started")
        val activity = if (screen == "vip") launchStarted(VipActivity::class.java) else launchStarted(FillInviteCodeActivity::class.java)
        val end = System.currentTimeMillis() + 1500
        waitFor { System.currentTimeMillis() > end }
        texts(activity).forEach(::println)
    }
}
