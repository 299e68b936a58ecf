/*
 * Binds VipCardBean items to item_vip_card rows. Each row's width and left margin are written into
 * its layout params, so the cards line up at a fixed width with a lead-in gap before the first.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.data.beans.vip.VipCardBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * A card per VIP level, each cardWidth wide, `left` before the first and `spacing` between.
 */
class VipCardAdapter(
        private val cardWidth: Int,
        fragment: Fragment,
        private val left: Int,
        private val spacing: Int,
        context: Context?,
        cards: List<VipCardBean>
) : CommonAdapter<VipCardBean>(context, R.layout.item_vip_card, cards) {

    override fun convert(holder: ViewHolder, t: VipCardBean, position: Int) {
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = cardWidth
            // Recycled rows need both branches: with left 32 and spacing 12, positions 0, 1 and 2
            // get margins 32, 12 and 12.
            leftMargin = if (position == 0) left else spacing
        }
        holder.setText(R.id.tv_vip_card_name, t.name)
    }
}
