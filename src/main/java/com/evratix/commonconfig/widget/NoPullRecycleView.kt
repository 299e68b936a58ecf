/*
 * A RecyclerView that never shows the edge glow when scrolled past its ends; this is set once at
 * construction.
 */
package com.evratix.commonconfig.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView without the over-scroll pull effect.
 */
class NoPullRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RecyclerView(context, attrs) {
    init {
        overScrollMode = OVER_SCROLL_NEVER
    }
}
