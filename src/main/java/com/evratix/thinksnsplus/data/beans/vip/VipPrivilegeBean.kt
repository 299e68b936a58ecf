/*
 * A mutable pair of a title and a resource id, both set after construction.
 */
package com.evratix.thinksnsplus.data.beans.vip

class VipPrivilegeBean {
    var title: String? = null
    var resId: Int = 0
}
