/*
 * Has no screen of its own: the WeChat SDK parses the incoming intent and calls onReq or onResp
 * here. Each pay answer's errCode is posted on the default EventBus for whichever screen waits for
 * it. The activity finishes after every answer, and whenever the SDK does not handle the intent.
 */
package com.evratix.thinksnsplus.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evratix.baseproject.config.UmengConfig
import com.evratix.thinksnsplus.data.beans.WXPayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.simple.eventbus.EventBus

/**
 * WeChat delivers its pay answer here; it is posted as WXPayResult with tag "event_wx_pay_result".
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, UmengConfig.WEIXIN_APPID)
        // handleIntent returns false for an intent the SDK does not handle, so nothing is left
        // open.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the latest delivery.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(WXPayResult(resp.errCode), "event_wx_pay_result")
        }
        finish()
    }
}
