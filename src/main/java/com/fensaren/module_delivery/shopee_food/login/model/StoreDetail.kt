/*
 * Pairs a BasicInfoX value with an Int store id, unlike the Long id in Store.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class StoreDetail (
    var basic_info: BasicInfoX = BasicInfoX(),
    var store_id: Int = 0
)
