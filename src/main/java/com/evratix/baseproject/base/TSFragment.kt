/*
 * Base fragment for the screens. It wraps the body layout in a frame, runs initView then initData
 * once the view exists, and shows at most one snackbar prompt over that frame. The presenter
 * arrives through setPresenter, which AppBasePresenter calls during injection, and the host
 * activity is captured in onAttach.
 */
package com.evratix.baseproject.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evratix.baseproject.config.SystemConfigBean
import com.evratix.common.mvp.i.IBaseView
import com.trycatch.mysnackbar.Prompt
import com.trycatch.mysnackbar.TSnackbar

/**
 * A screen's fragment: shows getBodyLayoutId() (with no toolbar) and the presenter's messages.
 */
abstract class TSFragment<P : Any> : Fragment(), IBaseView<P> {
    /**
     * Set only by setPresenter; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mPresenter: P
    protected lateinit var mActivity: FragmentActivity
    protected lateinit var mSystemConfigBean: SystemConfigBean
    private var mSnackBar: TSnackbar? = null

    protected abstract fun getBodyLayoutId(): Int
    protected abstract fun initView(rootView: View)
    protected abstract fun initData()

    open fun showToolbar(): Boolean = true
    open fun setUseSatusbar(): Boolean = false
    open fun setLeftImg(): Int = 0
    open fun setCenterTitle(): String = ""
    open fun setUseStatusView(): Boolean = true
    open fun setStatusbarGrey(): Boolean = true

    /** True when the fragment handled back itself. */
    open fun onBackPressed(): Boolean = false

    /** Called when a message times out by itself. */
    open fun snackViewDismissWhenTimeOut(prompt: Prompt?) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException for a host that is not a FragmentActivity; TSActivity
        // is one.
        mActivity = context as FragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // the body sits in a frame that the messages are laid over
        val root = FrameLayout(inflater.context)
        inflater.inflate(getBodyLayoutId(), root, true)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag goes on the whole activity window and stays after this fragment leaves.
        if (setUseSatusbar()) {
            mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Both run on every view creation, so a fragment whose view is rebuilt runs them again.
        initView(view)
        initData()
    }

    override fun setPresenter(presenter: P) {
        mPresenter = presenter
    }

    override fun showSnackSuccessMessage(message: String?) = showSnack(message, Prompt.SUCCESS)

    override fun showSnackErrorMessage(message: String?) = showSnack(message, Prompt.ERROR)

    override fun showSnackWarningMessage(message: String?) = showSnack(message, Prompt.WARNING)

    override fun dismissSnackBar() {
        mSnackBar?.dismiss()
        mSnackBar = null
    }

    private fun showSnack(message: String?, prompt: Prompt) {
        // Before onCreateView, or after the view is destroyed, view is null, so the message is
        // dropped.
        val root = view as? FrameLayout ?: return
        // Dismissing first keeps at most one snackbar and one stored reference.
        dismissSnackBar()
        mSnackBar = TSnackbar.make(root, message, prompt) { snackViewDismissWhenTimeOut(it) }.show()
    }

    fun dismissPop(popupWindow: PopupWindow?) {
        // A null or already hidden popup is left alone, so repeated calls do nothing.
        if (popupWindow != null && popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }
}
