/*
 * Carries a shift's delivery figures as optional strings, each defaulting to null when not
 * supplied.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaDeliverySummaryModel(
    val delivery_order_amount: String? = null,
    val completed_amount: String? = null,
    val delivery_fee: String? = null,
    val cod_amount: String? = null,
    val delivery_duration_avg: String? = null
)
