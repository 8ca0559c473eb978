package com.fensaren.data.shop.model

/**
 * The permission codes (e.g. view_online_order) the user holds in the shop.
 */
data class UserPermission(
    val items: List<String>? = null,
)
