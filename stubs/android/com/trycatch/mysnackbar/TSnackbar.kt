// Stand-in for the TSnackbar library (com.trycatch.mysnackbar), which no registry serves:
// a message bar laid over the top of a view, removed after its duration, when it reports
// the time-out, or at once by dismiss().
package com.trycatch.mysnackbar

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class TSnackbar private constructor(
        private val parent: FrameLayout,
        val prompt: Prompt,
        private val onTimeOut: (Prompt) -> Unit
) {
    val view = TextView(parent.context)
    private val timeOut = Runnable {
        dismiss()
        onTimeOut(prompt)
    }

    fun show(durationMillis: Long = LENGTH_SHORT): TSnackbar {
        parent.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        parent.postDelayed(timeOut, durationMillis)
        return this
    }

    fun dismiss() {
        parent.removeCallbacks(timeOut)
        parent.removeView(view)
    }

    companion object {
        const val LENGTH_SHORT = 2000L

        @JvmStatic
        fun make(parent: FrameLayout, text: CharSequence?, prompt: Prompt, onTimeOut: (Prompt) -> Unit): TSnackbar =
                TSnackbar(parent, prompt, onTimeOut).apply {
                    view.text = text
                    view.setTextColor(0xFFFFFFFF.toInt())
                    view.setBackgroundColor(prompt.backgroundColor)
                    view.setPadding(32, 24, 32, 24)
                }
    }
}
