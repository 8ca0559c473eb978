package com.fensaren.data.shop.model

/**
 * Order options: ordering by seat or by guest, and whether the guest count is required.
 */
data class OrderSettingModel(
    val order_by_seat: Boolean = false,
    val order_by_guest: Boolean = false,
    val requires_guest_count: Boolean = false,
)
