/*
 * A provider and access token pair that can be put in a Parcel, written and read in the same
 * order.
 */
package com.evratix.thinksnsplus.data.beans

import android.os.Parcel
import android.os.Parcelable

/**
 * A third-party login (provider and its access token) to bind to the account.
 */
class ThridInfoBean(val provider: String, val access_token: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(provider)
        dest.writeString(access_token)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThridInfoBean> {
            override fun createFromParcel(source: Parcel) = ThridInfoBean(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ThridInfoBean>(size)
        }
    }
}
