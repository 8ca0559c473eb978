package com.fensaren.data.shop.model

/**
 * To whom new orders are attributed.
 */
data class OrderAttributionSettingModel(
    val type: String? = null,
)
