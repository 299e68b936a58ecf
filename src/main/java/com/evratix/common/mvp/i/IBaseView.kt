/*
 * The view half of the presenter contract: it takes its presenter and shows prompts.
 */
package com.evratix.common.mvp.i

interface IBaseView<P> {
    fun setPresenter(presenter: P)
    fun showSnackSuccessMessage(message: String?)
    fun showSnackErrorMessage(message: String?)
    fun showSnackWarningMessage(message: String?)
    fun dismissSnackBar()
}
