/*
 * Fills each item_vip_privilege row from its VipPrivilegeBean alone; the position plays no part.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import android.content.Context
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.data.beans.vip.VipPrivilegeBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/** A privilege: its icon and title. */
class VipPrivilegeAdapter(context: Context?, privileges: List<VipPrivilegeBean>) :
        CommonAdapter<VipPrivilegeBean>(context, R.layout.item_vip_privilege, privileges) {

    override fun convert(holder: ViewHolder, t: VipPrivilegeBean, position: Int) {
        // resId is used as a drawable resource id, so it must name an image among the app's
        // resources.
        holder.setImageResource(R.id.iv_vip_privilege, t.resId)
        holder.setText(R.id.tv_vip_privilege, t.title)
    }
}
