/*
 * Hosts VipFragment in an activity and builds its Dagger component with that fragment as the
 * presenter's view; start launches the screen.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.evratix.baseproject.base.TSActivity
import com.evratix.thinksnsplus.base.AppApplication

class VipActivity : TSActivity<VipPresenter, VipFragment>() {
    override fun getFragment(): VipFragment = VipFragment.newInstance(intent.extras)

    override fun componentInject() {
        // The container fragment serves as the presenter's view.
        DaggerVipComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getAppComponent())
                .vipPresenterModule(VipPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    override fun reload() {}

    companion object {
        /**
         * An empty Bundle is put so getFragment finds an extras bundle to hand to
         * VipFragment.newInstance.
         */
        fun start(context: Context) {
            val bundle = Bundle()
            val intent = Intent(context, VipActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }
}
