/*
 * Shows the invite-code form and sends its buttons through the presenter. In register mode, until
 * the presenter reports a finished registration, confirm needs a code and calls registerByPhone
 * with the name, phone and code from the nested register bundle, and skip is refused. Otherwise
 * confirm calls fillInviteCode and skip goes straight to fillInviteCodeSuccess. The tip text is
 * picked from the inviter and invitee scores in the system config, and each resume copies a braced
 * code from the clipboard into the field. Both success paths start CompleteUserInfoActivity and
 * finish the host activity.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.ActivityHandler
import com.evratix.common.utils.DeviceUtils
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.evratix.thinksnsplus.data.beans.ThridInfoBean
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.modules.home.HomeActivity
import com.evratix.thinksnsplus.modules.register.complete.CompleteUserInfoActivity
import com.evratix.thinksnsplus.utils.ShopUtils
import kotlinx.android.synthetic.main.fragment_fill_invitecode.*
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class FillInviteCodeFragment : TSFragment<FillInviteCodeContract.Presenter>(), FillInviteCodeContract.View {

    companion object {
        /**
         * FillInviteCodeActivity.startRegisterFlow writes these keys. nameKey, phoneKey and
         * codeKey are read from the bundle stored under phoneRegisterKey, not from the arguments
         * directly.
         */
        const val isRegisterKey = "IS_REGISTER"
        const val phoneRegisterKey = "PHONE_REGISTER_KEY"
        const val thirdRegisterKey = "THIRD_REGISTER_KEY"
        const val nameKey = "name"
        const val phoneKey = "phone"
        const val codeKey = "code"

        fun newInstance(bundle: Bundle?): FillInviteCodeFragment {
            val fragment = FillInviteCodeFragment()
            // A null bundle leaves arguments null, and each getter below then falls back to false
            // or null.
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showToolbar() = false

    override fun setUseSatusbar() = true

    override fun setLeftImg() = 0

    override fun getBodyLayoutId() = R.layout.fragment_fill_invitecode

    override fun initView(rootView: View) {
        // throttleFirst drops any further taps within one second of the first, so a double tap
        // sends only one request.
        RxView.clicks(bt_sure)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // trim removes surrounding spaces, so a code made only of spaces counts as
                    // empty below.
                    val inviteCode = et_invite_code.text.toString().trim()
                    if (isRegister() && !mPresenter.isRegistered()) {
                        if (inviteCode.isEmpty()) {
                            showSnackErrorMessage(getString(R.string.input_invite_code_tip))
                            return@subscribe
                        }
                        val thirdInfo = getThirdInfo()
                        val registerBundle = getRegisterBundle()
                        // orEmpty turns a missing register bundle or key into "", so
                        // registerByPhone is still called, with empty strings, instead of failing
                        // here.
                        val name = registerBundle?.getString(nameKey).orEmpty()
                        val phone = registerBundle?.getString(phoneKey).orEmpty()
                        val verify = registerBundle?.getString(codeKey).orEmpty()
                        mPresenter.registerByPhone(name, phone, verify, inviteCode, thirdInfo)
                    } else {
                        // This path has no emptiness check, so an empty code is passed to
                        // fillInviteCode as it is.
                        mPresenter.fillInviteCode(inviteCode)
                    }
                }
        RxView.clicks(bt_jump_over)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Skipping takes the same path as success, but cannot stand in for registering.
                    if (isRegister() && !mPresenter.isRegistered()) {
                        showSnackErrorMessage(getString(R.string.input_invite_code_tip))
                        return@subscribe
                    }
                    fillInviteCodeSuccess()
                }
        RxView.clicks(et_tip)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    et_invite_code.requestFocus()
                    DeviceUtils.showSoftKeyboard(context, et_invite_code)
                }
    }

    override fun initData() {
        mSystemConfigBean = SystemRepository.getSystemConfigBean(context!!.applicationContext)
        val appName = SystemRepository.getGoldName(context!!.applicationContext)
        // Worked cases: inviter 10 and invitee 5 pick the first template with both amounts, and
        // both at 10 pick the shared-amount template. Both at 0 match no branch, so et_tip keeps
        // its layout text, as it also does when invite is null.
        mSystemConfigBean.invite?.let { invite ->
            if (invite.invitee_score != 0 &&
                invite.inviter_score != 0 &&
                invite.invitee_score != invite.inviter_score
            ) {
                et_tip.text = getString(
                    R.string.input_invite_code_all_get_gold_not_eq,
                    invite.inviter_score,
                    appName,
                    ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(invite.inviter_score)),
                    invite.invitee_score,
                    appName,
                    ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(invite.invitee_score)),
                    appName
                )
            } else if (invite.invitee_score != 0 &&
                invite.inviter_score != 0 &&
                invite.invitee_score == invite.inviter_score
            ) {
                et_tip.text = getString(
                    R.string.input_invite_code_all_get_gold,
                    invite.inviter_score,
                    appName,
                    ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(invite.inviter_score)),
                    appName
                )
            } else if (invite.invitee_score != 0 && invite.inviter_score == 0) {
                et_tip.text = getString(
                    R.string.input_invite_code_only_invitee_get_gold,
                    invite.invitee_score,
                    appName,
                    ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(invite.invitee_score)),
                    appName
                )
            } else if (invite.invitee_score == 0 && invite.inviter_score != 0) {
                et_tip.text = getString(
                    R.string.input_invite_code_only_inviter_get_gold,
                    invite.inviter_score,
                    appName,
                    ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(invite.inviter_score)),
                    appName
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back with a code copied refills the field and replaces
        // whatever was typed.
        fillFromClipboard()
    }

    private fun fillFromClipboard() {
        val clipboardText = DeviceUtils.getClipboardText(context)
        val inviteCode = extractInviteCode(clipboardText)
        if (inviteCode.isNotEmpty()) {
            // Example: the clipboard text "join {AB12} now" yields "{AB12}", which is stored in
            // the field as "AB12".
            val pureCode = inviteCode.replace("{", "").replace("}", "")
            et_invite_code.setText(pureCode)
        }
    }

    // Returns the first "{CODE}" token found in the text, braces included
    private fun extractInviteCode(content: String): String {
        if (content.isNullOrEmpty()) {
            return ""
        }
        // Only uppercase letters and digits match, so "{ab12}" or "{}" yields "" and the field is
        // left untouched.
        val pattern = Pattern.compile("\\{[A-Z0-9]+\\}")
        val matcher = pattern.matcher(content)
        while (matcher.find()) {
            if (matcher.group().isNotEmpty()) {
                return matcher.group()
            }
        }
        return ""
    }

    /**
     * A missing key and null arguments both mean the fragment is not in register mode.
     */
    override fun isRegister(): Boolean = arguments?.getBoolean(isRegisterKey) ?: false

    private fun getRegisterBundle(): Bundle? = arguments?.getBundle(phoneRegisterKey)

    private fun getThirdInfo(): ThridInfoBean? = arguments?.getParcelable(thirdRegisterKey)

    override fun fillInviteCodeSuccess() {
        // Passes the arguments on as they are, possibly null, including bundle_user_auth when
        // navigateAfterAuth started this screen.
        CompleteUserInfoActivity.start(mActivity, arguments)
        mActivity.finish()
    }

    override fun registerSuccess(authBean: AuthBean) {
        // Other activities are finished first. Then HomeActivity and CompleteUserInfoActivity are
        // started, in that order.
        ActivityHandler.getInstance().finishAllActivityEcepteCurrent()
        startActivity(Intent(requireActivity(), HomeActivity::class.java))
        // When arguments exist, the new AuthBean is written into them, under the same
        // bundle_user_auth key that navigateAfterAuth uses.
        val extras = arguments ?: Bundle()
        extras.putParcelable("bundle_user_auth", authBean)
        CompleteUserInfoActivity.start(mActivity, extras)
        mActivity.finish()
    }

    override fun onBackPressed(): Boolean {
        // Once registration has succeeded, back cannot return to the register screens. It goes to
        // HomeActivity and consumes the press, so the activity skips its default handling.
        if (isRegister() && mPresenter.isRegistered()) {
            ActivityHandler.getInstance().finishAllActivityEcepteCurrent()
            startActivity(Intent(requireActivity(), HomeActivity::class.java))
            requireActivity().finish()
            return true
        }
        return super.onBackPressed()
    }
}
