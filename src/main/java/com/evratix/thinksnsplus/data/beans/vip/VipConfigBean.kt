/*
 * The VIP config: the low and middle levels default to empty cards, and high may be null.
 */
package com.evratix.thinksnsplus.data.beans.vip

class VipConfigBean(val config: Config = Config(), val exchange: String = "") {
    class Config(val low: VipCardBean = VipCardBean(), val middle: VipCardBean = VipCardBean(), val high: VipCardBean? = null)
}
