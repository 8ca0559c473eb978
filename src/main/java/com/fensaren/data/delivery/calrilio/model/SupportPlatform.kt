/*
 * A delivery platform the shop can log in to: its code and name, logos, status (e.g. closed),
 * whether it is temporarily unavailable, and the lowest app version that supports it.
 */
package com.fensaren.data.delivery.calrilio.model

data class SupportPlatform(
    val platform: String = "",
    val platform_name: String = "",
    val platform_logo_url: String? = null,
    val platform_unavailable_logo_url: String? = null,
    val status: String? = null,
    val is_platform_abnormal: Boolean = false,
    val is_version_support: Boolean = true,
    val min_support_app_version: String? = null,
)
