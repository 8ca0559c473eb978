package com.fensaren.data.shop.model

/**
 * Online ordering options: the shop's own delivery and its couriers.
 */
data class OnlineOrderSetting(
    val self_delivery_setting: SelfDeliverySetting? = null,
)

data class SelfDeliverySetting(
    val currier_list: List<CourierInfoModel>? = null,
    val is_open: Boolean? = null,
)
