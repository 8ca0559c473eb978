/*
 * Pause start and end as Long values, both defaulting to zero.
 */
package com.fensaren.module_delivery.shopee_food.platform.model

data class PauseTime(
    var pause_start_time: Long = 0,
    var pause_end_time: Long = 0
)
