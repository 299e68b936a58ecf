/*
 * Helpers for the keyboard, the clipboard and screen metrics. The keyboard and clipboard calls do
 * nothing with a null context, while the metric calls throw on it.
 */
package com.evratix.common.utils

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object DeviceUtils {

    @JvmStatic
    fun showSoftKeyboard(context: Context?, view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The clipboard's first text, "" when there is none.
     */
    @JvmStatic
    fun getClipboardText(context: Context?): String {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = clipboard?.primaryClip
        // No clip, a clip with no items, or a null context all give the empty result.
        if (clip == null || clip.itemCount == 0) return ""
        // coerceToText also turns a URI or intent item into text.
        return clip.getItemAt(0).coerceToText(context).toString()
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context!!.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getStatuBarHeight(context: Context?): Int {
        val resources = context!!.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier gives 0 when the platform has no such dimen, so the height falls back to
        // 0.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
