/*
 * Holds a shift settlement's money totals as nullable Long values, together with an optional list
 * of in-store breakdown entries.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaAmountModel(
    val discount_total: Long?,
    val in_store_total: Long?,
    val in_store_pay_in_total: Long?,
    val online_total: Long?,
    val refund_total: Long?,
    val reload_total: Long?,
    val revenue_total: Long?,
    val tax_total: Long?,
    val in_store_details: List<GalneZaAmountInStoreModel>?
)
