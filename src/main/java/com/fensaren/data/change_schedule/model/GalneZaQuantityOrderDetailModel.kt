/*
 * One breakdown entry pairing an order type string with its count.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaQuantityOrderDetailModel(
    val count: Long?,
    val type: String?
)
