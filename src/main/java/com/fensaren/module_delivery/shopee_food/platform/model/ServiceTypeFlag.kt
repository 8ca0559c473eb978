/*
 * Holds three mutable integer service flags, each defaulting to zero when not set.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class ServiceTypeFlag(
    var food_enabled: Int = 0,
    var spx_instant_enabled: Int = 0,
    var spx_instant_shopee_enabled: Int = 0
)
