/*
 * Drives VIP purchase for the VIP view: it loads the VIP config, places Alipay or WeChat orders
 * for a level and duration, and requests an upgrade to the middle level. Alipay is paid inside the
 * order stream, and its result becomes success or an error message. WeChat payment is only
 * launched here. Its outcome arrives later as a WXPayResult event, which wxPayResult turns into a
 * snack message or a dismissal.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import androidx.fragment.app.Fragment

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evratix.baseproject.config.UmengConfig
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppBasePresenter
import com.evratix.thinksnsplus.base.BaseSubscribeForV2
import com.evratix.thinksnsplus.data.beans.WXPayResult
import com.evratix.thinksnsplus.data.beans.vip.VipConfigBean
import com.evratix.thinksnsplus.data.beans.vip.VipWechatPayOrderBean

import javax.inject.Inject

import org.simple.eventbus.Subscriber

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * @Describe VIP 支付
 */
@FragmentScoped
class VipPresenter @Inject constructor(rootView: VipContract.View) : AppBasePresenter<VipContract.View>(rootView), VipContract.Presenter {

    override fun goPayWithAlipay(level: String, duration: Int) {
        addSubscription(systemRepository.getAlipayVipPayOrder(1, duration, level)
                .flatMap { orderBean ->
                    val sign = orderBean.pay_data
                    // The view is cast to Fragment to reach its activity, so the view must be a
                    // Fragment. payV2 returns its result map only once the payment flow ends.
                    val alipay = PayTask((mRootView as Fragment).activity)
                    val result = alipay.payV2(sign, true)
                    val resultStatus = result["resultStatus"]
                    // Only resultStatus "9000" counts as success; any other or missing status
                    // becomes an IllegalArgumentException carrying the memo text.
                    if ("9000" == resultStatus) {
                        Observable.just("")
                    } else {
                        val errorMsg = result["memo"]
                        Observable.error(IllegalArgumentException(errorMsg))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<String>() {
                    override fun onSuccess(data: String) {
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.pay_success))
                    }

                    override fun onFailure(throwable: Throwable?) {
                        // An error with a message, such as a failed payment's memo, is shown as
                        // is; one without a message goes to handleError.
                        if (throwable?.message.isNullOrEmpty()) {
                            handleError(throwable)
                        } else {
                            mRootView.showSnackErrorMessage(throwable?.message)
                        }

                    }

                    override fun onCodeError(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }
                })
        )
    }

    override fun goPayWithWechat(level: String, duration: Int) {
        // Unlike goPayWithAlipay, success here means only that the order was created. The WeChat
        // client is then launched with the signed order fields, and the payment result comes back
        // through wxPayResult.
        addSubscription(systemRepository.getWechatVipPayOrder(1, duration, level)
                .subscribe(object : BaseSubscribeForV2<VipWechatPayOrderBean>() {
                    override fun onSuccess(data: VipWechatPayOrderBean?) {
                        val wxPayBean = data?.pay_data
                        // The same app id from UmengConfig.WEIXIN_APPID creates the API, registers
                        // the app and is set on the request.
                        val msgApi = WXAPIFactory.createWXAPI(mContext, UmengConfig.WEIXIN_APPID, true) // 自己的appid
                        msgApi.registerApp(UmengConfig.WEIXIN_APPID) // 自己的appid
                        val request = PayReq()
                        request.appId = UmengConfig.WEIXIN_APPID
                        request.partnerId = wxPayBean?.partnerid
                        request.prepayId = wxPayBean?.prepayid
                        request.packageValue = wxPayBean?.packagestr
                        request.nonceStr = wxPayBean?.noncestr
                        request.timeStamp = wxPayBean?.timestamp
                        request.sign = wxPayBean?.sign
                        msgApi.sendReq(request)
                    }

                    override fun onFailure(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onCodeError(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }
                })

        )
    }

    override fun upgradeVip() {
        // The level is fixed to "middle" and takes no argument.
        addSubscription(systemRepository.vipUpgrade("middle")
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.vip_upgrade_success))
                    }

                    override fun onFailure(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onCodeError(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }
                })
        )
    }

    override fun getVipConfig() {
        // Only onSuccess is overridden, so failures and code errors get the default
        // BaseSubscribeForV2 handling.
        addSubscription(systemRepository.vipConfig
                .subscribe(object : BaseSubscribeForV2<VipConfigBean>() {
                    override fun onSuccess(data: VipConfigBean) {
                        mRootView.getVipConfigSuccess(data)
                    }

                })
        )
    }

    /**
     * Receives WXPayResult events posted with the tag event_wx_pay_result, which report the
     * outcome of the request sent by goPayWithWechat.
     */
    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        // ERR_OK shows the recharge success text and ERR_USER_CANCEL the cancel text. Any other
        // code only dismisses the snackbar.
        if (wxPayResult.code == BaseResp.ErrCode.ERR_OK) {
            mRootView.showSnackSuccessMessage(mContext.getString(R.string.recharge_success))
        } else if (wxPayResult.code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mRootView.showSnackSuccessMessage(mContext.getString(R.string.recharge_cancle))
        }else{
          mRootView.dismissSnackBar()
        }

    }

    /**
     * Returning true opts this presenter into the event bus, which wxPayResult relies on.
     */
    override fun useEventBus(): Boolean {
        return true
    }
}
