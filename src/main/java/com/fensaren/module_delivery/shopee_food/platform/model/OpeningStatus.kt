/*
 * Bundles current and next OpeningTime, a PauseTime and three integer statuses; nested defaults
 * are new zero-filled instances.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class OpeningStatus(
    var current_opening_time: OpeningTime = OpeningTime(0, 0),
    var display_opening_status: Int = 0,
    var next_opening_time: OpeningTime = OpeningTime(0, 0),
    var opening_status: Int = 0,
    var order_enabled: Int = 0,
    var pause_time: PauseTime = PauseTime(0, 0)
)
