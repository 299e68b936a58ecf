/*
 * Exercises VipActivity through the running app against the test server's VIP config and its users
 * xiaoming, lowvip and middlevip. It covers what each card shows per level and membership, swiping
 * and picking a duration, the agreement tick and link, and the pay button's guards. It also covers
 * Alipay and WeChat orders and answers, upgrading from low to middle, and a network failure. open
 * logs in, starts the screen the way the app does and waits for cards; payments are chosen in the
 * popup window the pay button raises.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.evratix.baseproject.config.SystemConfigBean
import com.evratix.thinksnsplus.AppTest
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppConfigDataHandler
import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.modules.register.rule.UserRuleActivity
import com.evratix.thinksnsplus.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.BackendStandIn

class VipScreenTest : AppTest() {

    private fun open(user: String?): VipActivity {
        user?.let(::login)
        VipActivity.start(app)
        val activity = launchStarted(VipActivity::class.java)
        // Cards appear only once a VIP config has reached the screen.
        waitFor { cards(activity).adapter!!.itemCount > 0 }
        return activity
    }

    private fun cards(activity: VipActivity) = activity.findViewById<RecyclerView>(R.id.rv_vip_card)

    private fun VipActivity.shows(text: String) = texts(this).contains(text)

    private fun VipActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The resource the agreement icon was made from tells ticked from unticked.
     */
    private fun VipActivity.protocolIcon() = shadowOf(findViewById<ImageView>(R.id.iv_vip_protrol).drawable).createdFromResId

    private fun VipActivity.swipeTo(card: Int, title: String) {
        // The scroll moves only as the looper is pumped, which waitFor does while it looks for the
        // card's title.
        cards(this).smoothScrollToPosition(card)
        waitFor { shows(title) }
    }

    private fun popupTexts() = texts(shadowOf(app).latestPopupWindow.contentView)

    private fun clickPopup(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    /**
     * Ticks the agreement, presses pay and picks the popup entry by its id.
     */
    private fun payBy(activity: VipActivity, item: Int) {
        activity.click(R.id.ll_vip_protrol)
        activity.click(R.id.tv_vip_pay)
        clickPopup(item)
    }

    @Test
    fun opensWithTheServersLevelsAndTheMembersDefaults() {
        // a kept config with a private topic on the low card gives way to the server's without it
        AppConfigDataHandler.getInstance().setVipConfigBean(Gson().fromJson(
                server.data()["vip_config"].toString().replace("\"createPrivateTopic\":false", "\"createPrivateTopic\":true"), VipConfigBean::class.java))
        val activity = open("xiaoming")
        // Passes only once the server's config has replaced the kept one, whose low card offered a
        // private topic.
        waitFor { activity.shows("赠送100金币") && !activity.shows("可创建0个私密话题") }
        assertEquals(2, cards(activity).adapter!!.itemCount)
        for (text in listOf("初级会员专享3项特权", "尊贵身份标识", "赠送100金币", "月卡", "季卡", "约27元/月", "立即开通 ¥30")) {
            assertTrue(text, activity.shows(text))
        }
        // The low card has no yearly option, while the middle card has one.
        assertFalse(activity.shows("年卡"))
        // A non-member starts unticked; a middle member opens ticked.
        assertEquals(R.mipmap.vip_circle_line, activity.protocolIcon())
        assertTrue(open("lowvip").shows("立即续费 ¥30"))
        val middle = open("middlevip")
        assertTrue(middle.shows("中级会员专享8项特权") && middle.shows("立即续费 ¥60"))
        assertEquals(R.mipmap.vip_choose, middle.protocolIcon())
        // a second opening draws the kept config before its request returns
        VipActivity.start(app)
        // Stops at start, so only what onCreate and onStart drew from the kept config is there.
        val again = Robolectric.buildActivity(VipActivity::class.java, shadowOf(app).nextStartedActivity).create().start().get()
        assertEquals(2, cards(again).adapter!!.itemCount)
    }

    @Test
    fun swipingAndChoosingACostUpdateTheCard() {
        val activity = open("xiaoming")
        activity.swipeTo(1, "中级会员专享8项特权")
        for (text in listOf("可创建5个私密话题", "中级会员专属客服", "赠送200金币", "快速认证", "年卡", "立即开通 ¥60")) {
            assertTrue(text, activity.shows(text))
        }
        // The third cost option prices the middle card at 576 with 2400 coins.
        activity.findViewById<RecyclerView>(R.id.rv_vip_cost).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { activity.shows("立即开通 ¥576") }
        assertTrue(activity.shows("赠送2400金币"))
        // Picking marks exactly one middle setting as chosen in the kept config.
        assertEquals(1, AppConfigDataHandler.getInstance().getVipConfigBean()!!.config.middle.setting.count { it.choosed })
    }

    @Test
    fun protocolTickAndLink() {
        val activity = open("xiaoming")
        activity.click(R.id.ll_vip_protrol)
        assertEquals(R.mipmap.vip_choose, activity.protocolIcon())
        // The agreement link opens UserRuleActivity with type vip_protrol.
        activity.click(R.id.tv_vip_protrol)
        assertEquals("vip_protrol", launchStarted(UserRuleActivity::class.java).intent.getStringExtra(UserRuleActivity.KEY_TYPE))
    }

    @Test
    fun payButtonFollowsSwitchProtocolAndMembership() {
        val unticked = open("xiaoming")
        unticked.click(R.id.tv_vip_pay)
        // Without the tick, pay only shows a prompt to accept the agreement.
        assertTrue(unticked.shows("请先阅读并同意会员服务协议"))
        payBy(open("xiaoming"), R.id.tv_pop_bottom)
        // The popup lists Alipay, WeChat Pay and Cancel.
        assertEquals(listOf("支付宝", "微信支付", "取消"), popupTexts())
        val middle = open("middlevip")
        middle.swipeTo(0, "初级会员专享3项特权")
        middle.click(R.id.tv_vip_pay)
        // A middle member is refused the low card.
        assertTrue(middle.shows("你已是中级会员，无需购买初级会员"))
        // With vip_switch false, paying shows that opening is closed and raises no new popup.
        SystemRepository.saveSystemConfigBean(app, Gson().fromJson("{\"vip_switch\":false}", SystemConfigBean::class.java))
        val closed = open("xiaoming")
        // Recorded before paying, to show afterwards that the latest popup is still this one.
        val shown = shadowOf(app).latestPopupWindow
        payBy(closed, R.id.tv_pop_bottom)
        assertTrue(closed.shows("会员开通暂未开放"))
        assertSame(shown, shadowOf(app).latestPopupWindow)
    }

    @Test
    fun alipayPaysForTheChosenOption() {
        val unpaid = open("xiaoming")
        // Alipay answers unpaid by default, yet the order is still recorded with channel alipay.
        payBy(unpaid, R.id.tv_pop_item1)
        waitFor { unpaid.shows("支付未完成") }
        assertEquals("alipay", server.orders()[0].asJsonObject["channel"].asString)
        // From here Alipay answers paid, so success shows and the screen closes.
        PayTask.answerPaidForTest = true
        val paid = open("xiaoming")
        payBy(paid, R.id.tv_pop_item1)
        waitFor { paid.shows("支付成功") }
        waitFor { paid.isFinishing }
        val refused = open("xiaoming")
        // Disables the low level's first duration on the server, so its order is refused.
        server.data()["vip_config"].asJsonObject["config"].asJsonObject["low"].asJsonObject["setting"].asJsonArray[0].asJsonObject.addProperty("enable", false)
        payBy(refused, R.id.tv_pop_item1)
        waitFor { refused.shows("该会员时长未开放") }
    }

    @Test
    fun wechatOrderAndItsAnswer() {
        val activity = open("xiaoming")
        payBy(activity, R.id.tv_pop_item2)
        // WeChat's answer reaches this screen only through WXPayEntryActivity, so the test waits
        // for the order on the server instead.
        waitFor { server.orders().size() == 1 }
        assertEquals("wechat", server.orders()[0].asJsonObject["channel"].asString)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0 shows success and -2 shows the cancel message; -1 must not show the cancel
        // message.
        entry.onResp(PayResp().apply { errCode = 0 })
        assertTrue(activity.shows("充值成功"))
        entry.onResp(PayResp().apply { errCode = -2 })
        assertTrue(activity.shows("已取消支付"))
        entry.onResp(PayResp().apply { errCode = -1 })
        assertFalse(activity.shows("已取消支付"))
    }

    @Test
    fun lowMemberUpgradesOnTheMiddleCard() {
        val low = open("lowvip")
        low.swipeTo(1, "中级会员专享8项特权")
        low.click(R.id.tv_vip_pay)
        assertTrue(popupTexts().contains("确定升级为更高等级的会员吗？"))
        // The upgrade is confirmed in the popup; the server then records lowvip as middle.
        clickPopup(R.id.tv_pop_item2)
        waitFor { low.shows("升级成功") }
        assertEquals("middle", server.user("lowvip")!!["vip"].asJsonObject["level"].asString)
        // the stored login is still low: the server refuses a second upgrade
        val again = open(null)
        again.swipeTo(1, "中级会员专享8项特权")
        again.click(R.id.tv_vip_pay)
        clickPopup(R.id.tv_pop_item2)
        waitFor { again.shows("只有初级会员可以升级为中级会员") }
    }

    @Test
    fun networkFailureAndBackArrow() {
        val activity = open("xiaoming")
        // With the server stopped, the order fails and the network-unavailable message shows.
        server.stop()
        try {
            payBy(activity, R.id.tv_pop_item2)
            waitFor { activity.shows("网络不可用，请检查网络") }
        } finally {
            // A new server on the same port replaces the stopped one even when the wait fails, so
            // later tests still have a backend.
            server = BackendStandIn(Uri.parse(apiBaseUrl()).port)
        }
        // The back arrow closes the screen.
        activity.click(R.id.iv_vip_back)
        assertTrue(activity.isFinishing)
    }
}
