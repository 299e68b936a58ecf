/*
 * A popup anchored at the bottom with up to four text rows, set up entirely through its Builder.
 * build() inflates the layout, shows only the rows that have text and wires each row's listener.
 * show() dims the activity window to backgroundAlpha, and the dismiss listener restores full
 * opacity however the popup closes.
 */
package com.evratix.baseproject.widget.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.evratix.thinksnsplus.R

/**
 * A popup at the bottom of the screen: a description, two items and a bottom item; an item
 * without text is not shown.
 */
class ActionPopupWindow private constructor(private val builder: Builder) : PopupWindow(
        LayoutInflater.from(builder.activity).inflate(R.layout.popup_action, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.focus) {

    /**
     * The superclass constructor has already set the inflated view as contentView, so bindItem can
     * look rows up in it.
     */
    init {
        isOutsideTouchable = builder.outsideTouch
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bindItem(R.id.tv_pop_des, builder.desText, null)
        bindItem(R.id.tv_pop_item1, builder.item1Text, builder.item1Listener)
        bindItem(R.id.tv_pop_item2, builder.item2Text, builder.item2Listener)
        bindItem(R.id.tv_pop_bottom, builder.bottomText, builder.bottomListener)
        // Fires on every dismissal, so the dimming never outlives the popup.
        setOnDismissListener { setWindowAlpha(1f) }
    }

    private fun bindItem(id: Int, text: String?, listener: ItemClickListener?) {
        val item = contentView.findViewById<TextView>(id)
        item.text = text
        // A row with null or empty text is GONE; for example, leaving desStr unset hides the
        // description.
        item.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A click only calls the listener; the popup stays open until the listener calls hide().
        item.setOnClickListener { listener?.onItemClicked() }
    }

    fun show() {
        setWindowAlpha(builder.backgroundAlpha)
        // Throws NullPointerException when with() was never given an activity, while
        // setWindowAlpha just returns in that case.
        showAtLocation(builder.activity!!.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    fun hide() {
        dismiss()
    }

    /** Dims the screen behind the popup. */
    private fun setWindowAlpha(alpha: Float) {
        val window = builder.activity?.window ?: return
        // The alpha applies to the whole window: 1 is opaque, and 0.5 shows it half faded.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    fun interface ItemClickListener {
        fun onItemClicked()
    }

    class Builder {
        internal var activity: Activity? = null
        internal var item1Text: String? = null
        internal var item2Text: String? = null
        internal var desText: String? = null
        internal var bottomText: String? = null
        internal var outsideTouch = false
        internal var focus = false
        /**
         * The default of 1f leaves the window undimmed.
         */
        internal var backgroundAlpha = 1f
        internal var item1Listener: ItemClickListener? = null
        internal var item2Listener: ItemClickListener? = null
        internal var bottomListener: ItemClickListener? = null

        fun item1Str(text: String) = apply { item1Text = text }
        fun item2Str(text: String) = apply { item2Text = text }
        fun desStr(text: String) = apply { desText = text }
        fun bottomStr(text: String) = apply { bottomText = text }
        fun isOutsideTouch(outsideTouch: Boolean) = apply { this.outsideTouch = outsideTouch }
        fun isFocus(focus: Boolean) = apply { this.focus = focus }
        fun backgroundAlpha(alpha: Float) = apply { backgroundAlpha = alpha }
        /**
         * The popup keeps this builder, so the activity stays referenced for as long as the popup
         * does.
         */
        fun with(activity: Activity?) = apply { this.activity = activity }
        fun item1ClickListener(listener: ItemClickListener) = apply { item1Listener = listener }
        fun item2ClickListener(listener: ItemClickListener) = apply { item2Listener = listener }
        fun bottomClickListener(listener: ItemClickListener) = apply { bottomListener = listener }
        fun build() = ActionPopupWindow(this)
    }

    companion object {
        /**
         * Lets Java callers write ActionPopupWindow.builder() without going through Companion.
         */
        @JvmStatic
        fun builder() = Builder()
    }
}
