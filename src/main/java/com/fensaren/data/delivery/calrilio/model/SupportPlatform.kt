/*
 * A delivery platform the shop can log in to: its code and name, logos, status (e.g. closed),
 * whether it is temporarily unavailable, and the lowest app version that supports it.
 */
package com.fensaren.data.delivery.calrilio.model

import android.os.Parcel
import android.os.Parcelable

data class SupportPlatform(
    val platform: String = "",
    val platform_name: String = "",
    val platform_logo_url: String? = null,
    val platform_unavailable_logo_url: String? = null,
    val status: String? = null,
    val is_platform_abnormal: Boolean = false,
    val is_version_support: Boolean = true,
    val min_support_app_version: String? = null,
) : Parcelable {
    // Written by hand: the build runs no kotlin-parcelize plugin. The login route receives a list of these.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(platform)
        dest.writeString(platform_name)
        dest.writeString(platform_logo_url)
        dest.writeString(platform_unavailable_logo_url)
        dest.writeString(status)
        dest.writeInt(if (is_platform_abnormal) 1 else 0)
        dest.writeInt(if (is_version_support) 1 else 0)
        dest.writeString(min_support_app_version)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SupportPlatform> {
            override fun createFromParcel(source: Parcel) = SupportPlatform(
                platform = source.readString() ?: "",
                platform_name = source.readString() ?: "",
                platform_logo_url = source.readString(),
                platform_unavailable_logo_url = source.readString(),
                status = source.readString(),
                is_platform_abnormal = source.readInt() == 1,
                is_version_support = source.readInt() == 1,
                min_support_app_version = source.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<SupportPlatform>(size)
        }
    }
}
