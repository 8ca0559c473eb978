/*
 * Two Long second offsets; positional arguments fill end before start.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class OpeningTime(
    var end_relative_sec: Long = 0,
    var start_relative_sec: Long = 0
)
