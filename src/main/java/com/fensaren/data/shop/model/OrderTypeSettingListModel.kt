package com.fensaren.data.shop.model

/**
 * The order types the shop set up.
 */
data class OrderTypeSettingListModel(
    val items: List<OrderTypeSettingModel>? = null,
)
