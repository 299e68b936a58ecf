/*
 * Drives FillInviteCodeActivity through the running app and the test server. It covers where
 * navigateAfterAuth sends a login, the register flow's argument checks, the tip built from the
 * invite scores, clipboard prefill and filling a code as a logged-in user. It also covers
 * registering with an invite code: taken names and phones, an already bound third-party account,
 * leaving during the request, skipping and going back. Screens are opened through the app's static
 * starters and launched from the intent they record; confirm types a code and presses the sure
 * button.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.evratix.baseproject.config.SystemConfigBean
import com.evratix.thinksnsplus.AppTest
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.ThridInfoBean
import com.evratix.thinksnsplus.data.source.local.AppDatabase
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.modules.home.HomeActivity
import com.evratix.thinksnsplus.modules.register.complete.CompleteUserInfoActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InviteScreenTest : AppTest() {

    /**
     * Fetched from the app component on each use, so it is the repository the running app holds.
     */
    private val auth get() = AppApplication.AppComponentHolder.getAppComponent().authRepository()

    /**
     * xiaoming is routed to this screen after login, as the routing test shows.
     */
    private fun openAfterLogin(): FillInviteCodeActivity {
        FillInviteCodeActivity.navigateAfterAuth(app, login("xiaoming"), null)
        return launchStarted(FillInviteCodeActivity::class.java)
    }

    /**
     * Every registration here uses code 1234; the default phone is the one the local database is
     * checked for after success.
     */
    private fun openRegister(name: String, inviteCode: String, third: ThridInfoBean? = null, phone: String = "13900000009"): FillInviteCodeActivity {
        FillInviteCodeActivity.startRegisterFlow(app, FillInviteCodeActivity.createArguments(name, phone, "1234"), third)
        val activity = launchStarted(FillInviteCodeActivity::class.java)
        confirm(activity, inviteCode)
        return activity
    }

    private fun confirm(activity: FillInviteCodeActivity, code: String) {
        activity.findViewById<EditText>(R.id.et_invite_code).setText(code)
        activity.findViewById<TextView>(R.id.bt_sure).performClick()
    }

    private fun FillInviteCodeActivity.shows(text: String) = texts(this).contains(text)

    private fun tip(activity: FillInviteCodeActivity) = activity.findViewById<TextView>(R.id.et_tip).text.toString()

    @Test
    fun routesAfterLoginByInviteSettingAndInviter() {
        val third = ThridInfoBean("wechat", "wx-token")
        // A login with third-party info opens this screen, carrying that info under
        // bundle_third_info.
        FillInviteCodeActivity.navigateAfterAuth(app, login("xiaoming"), third)
        val extras = launchStarted(FillInviteCodeActivity::class.java).intent.extras!!
        assertEquals("wx-token", extras.getParcelable<ThridInfoBean>("bundle_third_info")!!.access_token)
        // lowvip goes straight to CompleteUserInfoActivity with its login under bundle_user_auth,
        // and so does an empty AuthBean.
        FillInviteCodeActivity.navigateAfterAuth(app, login("lowvip"), third)
        assertEquals("lowvip", launchStarted(CompleteUserInfoActivity::class.java).intent.getParcelableExtra<AuthBean>("bundle_user_auth")!!.user.name)
        FillInviteCodeActivity.navigateAfterAuth(app, AuthBean(), null)
        launchStarted(CompleteUserInfoActivity::class.java)
    }

    @Test
    fun registerFlowNeedsPhoneAndCode() {
        // An empty phone counts as missing and an empty code starts no screen; with both present,
        // the arguments travel under phoneRegisterKey.
        assertTrue(FillInviteCodeActivity.isInfoMissing(FillInviteCodeActivity.createArguments("a", "", "1234")))
        FillInviteCodeActivity.startRegisterFlow(app, FillInviteCodeActivity.createArguments("a", "139", ""), null)
        assertNull(shadowOf(app).nextStartedActivity)
        FillInviteCodeActivity.startRegisterFlow(app, FillInviteCodeActivity.createArguments("a", "139", "1234"), null)
        val args = launchStarted(FillInviteCodeActivity::class.java).intent.getBundleExtra(FillInviteCodeFragment.phoneRegisterKey)!!
        assertEquals("139", args.getString("phone"))
    }

    @Test
    fun tipFollowsTheInviteScores() {
        // Scores are given as inviter,invitee. A side scoring 0 is left out of the tip, equal
        // scores share one phrase, and 0,0 falls back to the default string. Each value is the
        // score over 100 with two decimals, so 150 gives 1.50.
        val tips = mapOf(
                "200,100" to "填写邀请码后，邀请人获得200金币（价值2.00元），你获得100金币（价值1.00元），金币可在商城使用",
                "50,50" to "填写邀请码后，你和邀请人各获得50金币（价值0.50元），金币可在商城使用",
                "0,150" to "填写邀请码后，你获得150金币（价值1.50元），金币可在商城使用",
                "150,0" to "填写邀请码后，邀请人获得150金币（价值1.50元），金币可在商城使用",
                "0,0" to app.getString(R.string.input_invite_code_default_tip))
        for ((scores, tip) in tips) {
            val (inviter, invitee) = scores.split(",")
            // Saved straight to preferences; a fresh screen then opens and builds its tip from it.
            SystemRepository.saveSystemConfigBean(app, Gson().fromJson(
                    "{\"invite\":{\"enable\":true,\"inviter_score\":$inviter,\"invitee_score\":$invitee}}", SystemConfigBean::class.java))
            assertEquals(tip, tip(openAfterLogin()))
        }
    }

    @Test
    fun clipboardCodeFillsTheFieldAndTheTipFocusesIt() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // AB12 in braces inside other text fills the field, while {ab12} and {} leave it empty.
        for ((clip, filled) in listOf("邀请码 {AB12} 快来" to "AB12", "{ab12}" to "", "{}" to "")) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", clip))
            assertEquals(filled, openAfterLogin().findViewById<EditText>(R.id.et_invite_code).text.toString())
        }
        val activity = openAfterLogin()
        activity.findViewById<TextView>(R.id.et_tip).performClick()
        assertTrue(activity.findViewById<EditText>(R.id.et_invite_code).hasFocus())
    }

    @Test
    fun fillingACodeSetsTheInviter() {
        val empty = openAfterLogin()
        // An empty code is refused at once, so no wait is needed.
        confirm(empty, "")
        assertTrue(empty.shows("请输入邀请码"))
        val unknown = openAfterLogin()
        confirm(unknown, "ZZ99")
        waitFor { unknown.shows("邀请码不存在") }
        val own = openAfterLogin()
        // AB12 is xiaoming's own code and is refused.
        confirm(own, "AB12")
        waitFor { own.shows("不能填写自己的邀请码") }
        val activity = openAfterLogin()
        // LOW1 is the code of the user with id 1. Success closes the screen, sets the inviter in
        // the stored login and on the server, and opens CompleteUserInfoActivity.
        confirm(activity, "LOW1")
        waitFor { activity.isFinishing }
        assertEquals(1, auth.authBean!!.user.inviter)
        assertEquals(1, server.user("xiaoming")!!["inviter"].asInt)
        launchStarted(CompleteUserInfoActivity::class.java)
    }

    @Test
    fun registeringStoresTheAccountAndOpensHome() {
        // A screen opened earlier, which registering is expected to finish.
        val earlier = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // 9abc starts with a digit; the resulting account is checked to have a name starting with
        // ts.
        val activity = openRegister("9abc", "AB12", ThridInfoBean("qq", "qq-token"))
        waitFor { activity.isFinishing }
        val user = server.data()["users"].asJsonArray.last().asJsonObject
        assertTrue(user["name"].asString.startsWith("ts"))
        assertTrue(server.isBound("qq", "qq-token"))
        assertTrue(earlier.isFinishing)
        assertEquals(user["name"].asString, auth.authBean!!.user.name)
        // The stored login also carries the permissions fetched after registering.
        assertEquals(listOf("feed-post", "comment-post", "message-send"), auth.authBean!!.userPermissions)
        // The gift list was saved under KEY_GIFTS in the system preferences file.
        assertTrue(app.getSharedPreferences("system", 0).getString(SystemRepository.KEY_GIFTS, "")!!.contains("鲜花"))
        // Both the phone's account row and the new user's row are written to the local database.
        val db = AppDatabase(app).readableDatabase
        assertEquals(1L, db.compileStatement("SELECT count(*) FROM account WHERE account = '13900000009'").simpleQueryForLong())
        assertEquals(1L, db.compileStatement("SELECT count(*) FROM user WHERE id = ${user["id"].asLong}").simpleQueryForLong())
        // Home, and the next screen above it
        assertEquals(user["name"].asString, launchStarted(CompleteUserInfoActivity::class.java).intent.getParcelableExtra<AuthBean>("bundle_user_auth")!!.user.name)
        launchStarted(HomeActivity::class.java)
        // Logs out by writing a null login with a wipe.
        auth.saveAuthBean(null, true)
        // Same qq token with a new phone: the server refuses the binding and the screen shows why.
        val boundAgain = openRegister("newbie", "AB12", ThridInfoBean("qq", "qq-token"), "13900000008")
        waitFor { boundAgain.shows("该账号已被绑定") }
    }

    @Test
    fun aTakenNameIsReplacedAndABadCodeStoresNothing() {
        // An unknown code fails the request, so no login is stored.
        val wrong = openRegister("newbie", "NOPE")
        waitFor { wrong.shows("邀请码不存在") }
        assertFalse(auth.isLogin)
        val empty = openRegister("newbie", "")
        assertTrue(empty.shows("请输入邀请码"))
        // xiaoming is taken, so the request is retried with a generated ts name and succeeds,
        // leaving 4 server users.
        val taken = openRegister("xiaoming", "AB12")
        waitFor { taken.isFinishing }
        assertEquals(4, server.data()["users"].asJsonArray.size())
        assertTrue(auth.authBean!!.user.name.startsWith("ts"))
        auth.saveAuthBean(null, true)
        // A phone that is already registered is refused with its own message.
        val phoneTaken = openRegister("newbie", "AB12", phone = "13800000001")
        waitFor { phoneTaken.shows("手机号已被注册") }
    }

    @Test
    fun leavingWhileRegisteringClosesNoOtherScreen() {
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // A second Home screen, so that the first is not the last one left.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        FillInviteCodeActivity.startRegisterFlow(app, FillInviteCodeActivity.createArguments("newbie", "13900000009", "1234"), null)
        val screen = Robolectric.buildActivity(FillInviteCodeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        confirm(screen.get(), "AB12")
        // Destroyed right after confirming, while the request is still out.
        screen.destroy()
        // a registration that went on would close every screen but the last one left
        val end = System.currentTimeMillis() + 2000
        // Waits up to 2 seconds of wall time; if the first Home finishes sooner, the assertion
        // below fails.
        waitFor { first.isFinishing || System.currentTimeMillis() > end }
        assertFalse(first.isFinishing)
    }

    @Test
    fun skipAndBack() {
        val before = openRegister("newbie", "")
        // skipping cannot stand in for registering
        before.findViewById<TextView>(R.id.bt_jump_over).performClick()
        // Skip leaves the unregistered screen open; back closes it and starts nothing.
        assertFalse(before.isFinishing)
        before.onBackPressed()
        assertTrue(before.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        val registered = openRegister("newbie", "AB12")
        waitFor { registered.isFinishing }
        // Drops what the registration started, so the intent checked next is the one the back
        // press starts.
        shadowOf(app).clearNextStartedActivities()
        registered.onBackPressed()
        launchStarted(HomeActivity::class.java)
        val activity = openAfterLogin()
        // After a login, skip closes the screen and opens CompleteUserInfoActivity with the login
        // attached.
        activity.findViewById<TextView>(R.id.bt_jump_over).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(launchStarted(CompleteUserInfoActivity::class.java).intent.hasExtra("bundle_user_auth"))
    }
}
