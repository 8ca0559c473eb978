/*
 * Carries shift settlement counts as nullable Longs, plus a per-type order breakdown list.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaQuantityModel(
    val order_total: Long?,
    val shift_person_total: Long?,
    val shift_total: Long?,
    val sold_dishes_total: Long?,
    val order_details: List<GalneZaQuantityOrderDetailModel>?
)
