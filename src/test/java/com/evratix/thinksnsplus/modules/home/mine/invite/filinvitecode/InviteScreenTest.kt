package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import com.evratix.thinksnsplus.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

class InviteScreenTest : AppTest() {

    @Test
    fun opensInRegisterMode() {
        FillInviteCodeActivity.startRegisterFlow(app, FillInviteCodeActivity.createArguments("newbie", "13900000009", "1234"), null)
        val activity = launchStarted(FillInviteCodeActivity::class.java)
        assertTrue(texts(activity).toString(), texts(activity).any { it.startsWith("填写邀请码后，邀请人获得200金币（价值2.00元）") })
    }
}
