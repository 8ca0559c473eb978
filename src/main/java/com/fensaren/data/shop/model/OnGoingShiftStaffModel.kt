package com.fensaren.data.shop.model

/**
 * The staff on an open shift in the shop.
 */
data class OnGoingShiftStaffModel(
    val items: List<OnGoingShiftStaffItemModel>? = null,
)
