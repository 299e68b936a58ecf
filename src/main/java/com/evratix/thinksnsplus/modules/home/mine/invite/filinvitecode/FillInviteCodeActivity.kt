/*
 * Hosts the invite-code screen and decides how callers reach it. navigateAfterAuth sends an
 * already authenticated user either here or straight to CompleteUserInfoActivity.
 * startRegisterFlow opens this screen in register mode, with the name, phone and code bundle from
 * createArguments nested inside its extras. The activity passes its intent extras to the fragment
 * as arguments and lets the fragment handle back presses first.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evratix.baseproject.base.TSActivity
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.ThridInfoBean
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.modules.register.complete.CompleteUserInfoActivity

class FillInviteCodeActivity : TSActivity<FillInviteCodePresenter, FillInviteCodeFragment>() {

    override fun getFragment(): FillInviteCodeFragment {
        // The fragment gets the intent extras unchanged, so the keys set by navigateAfterAuth or
        // startRegisterFlow are the ones it later reads from its arguments.
        return FillInviteCodeFragment.newInstance(intent.extras)
    }

    override fun componentInject() {
        // Builds the Dagger graph from the app component and gives FillInviteCodePresenterModule
        // whatever mContanierFragment holds at this point.
        DaggerFillInviteCodeComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getAppComponent())
                .fillInviteCodePresenterModule(FillInviteCodePresenterModule(mContanierFragment))
                .build().inject(this)
    }

    override fun onBackPressed() {
        // The fragment returns true when it has handled back itself, for example after a finished
        // registration. Only otherwise does the default back handling run.
        if (mContanierFragment?.onBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {

        @JvmStatic
        fun createArguments(name: String, phone: String, code: String): Bundle {
            return Bundle().apply {
                putString(FillInviteCodeFragment.phoneKey, phone)
                putString(FillInviteCodeFragment.codeKey, code)
                putString(FillInviteCodeFragment.nameKey, name)
            }
        }

        /**
         * Only phone and code are required, so a missing or empty name still passes.
         */
        fun isInfoMissing(arguments: Bundle): Boolean {
            if (arguments.getString(FillInviteCodeFragment.phoneKey).isNullOrEmpty()) return true
            return arguments.getString(FillInviteCodeFragment.codeKey).isNullOrEmpty()
        }

        fun navigateAfterAuth(
            context: Context,
            authBean: AuthBean,
            thridInfoBean: ThridInfoBean?
        ) {
            val config = SystemRepository.getSystemConfigBean(context)
            val args = Bundle().apply {
                putParcelable("bundle_third_info", thridInfoBean)
                putParcelable("bundle_user_auth", authBean)
            }
            // Example: with invite enabled and user.inviter equal to 0, this screen opens. A null
            // user gives a null inviter, which is not equal to 0, so CompleteUserInfoActivity
            // opens instead. The same happens when invite is null or disabled.
            val shouldCollectInviteCode = config.invite?.isEnable == true &&
                authBean.user?.inviter == 0
            if (shouldCollectInviteCode) {
                val intent = Intent(context, FillInviteCodeActivity::class.java).apply {
                    putExtras(args)
                }
                context.startActivity(intent)
            } else {
                CompleteUserInfoActivity.start(context, args)
            }
        }

        fun startRegisterFlow(
            context: Context,
            registerBundle: Bundle,
            thridInfoBean: ThridInfoBean?
        ) {
            // Returns silently when phone or code is missing, so the caller gets neither a screen
            // nor an error.
            if (isInfoMissing(registerBundle)) return
            val intent = Intent(context, FillInviteCodeActivity::class.java).apply {
                putExtras(Bundle().apply {
                    // With isRegisterKey set to true, the fragment's confirm button calls
                    // registerByPhone until the presenter reports the account as registered.
                    putBoolean(FillInviteCodeFragment.isRegisterKey, true)
                    putBundle(FillInviteCodeFragment.phoneRegisterKey, registerBundle)
                    putParcelable(FillInviteCodeFragment.thirdRegisterKey, thridInfoBean)
                })
            }
            context.startActivity(intent)
        }
    }
}
