/*
 * Groups table detail rows with quantity and amount totals; every field may be null.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaTableSummaryModel(
    val details: List<GalneZaTableDetailModel>? = null,
    val quantity_total: String? = null,
    val amount_total: String? = null,
)
