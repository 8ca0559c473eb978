package com.fensaren.module_delivery.shopee_food.login.model

/**
 * The merchant part of the shop info answer; merchant_id is saved as the merchant's id.
 */
data class MerchantDetail(
    var merchant_id: Int = 0
)
