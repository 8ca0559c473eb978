/*
 * Groups staff detail rows with net-sales and tips totals, all of which may be null.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaStaffSummaryModel(
    val details: List<GalneZaStaffDetailModel>? = null,
    val net_sales_total: String? = null,
    val tips_total: String? = null,
)
