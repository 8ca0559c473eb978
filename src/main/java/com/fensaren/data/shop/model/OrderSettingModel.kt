package com.fensaren.data.shop.model

/**
 * Order options: ordering by seat or by guest, and whether the guest count is required.
 */
data class OrderSettingModel(
    val order_by_seat: Boolean = false,
    val order_by_guest: Boolean = false,
    val requires_guest_count: Boolean = false,
    val cloudy_settings: CloudySettingsModel? = null,
)

/** Cloud settings of ordering: the shop that acts as the cashier. */
data class CloudySettingsModel(
    val cashier_shop_id: String? = null,
)
