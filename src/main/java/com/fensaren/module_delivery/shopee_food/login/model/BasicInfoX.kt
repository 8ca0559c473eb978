package com.fensaren.module_delivery.shopee_food.login.model

/**
 * The store's basic info in the shop info answer; store_name is saved as the merchant name.
 */
data class BasicInfoX(
    var store_name: String = ""
)
