/*
 * Holds the content of a shift settlement printout as one value: header fields kept as strings,
 * plus one nested summary per section. Every property is nullable and defaults to null, so callers
 * may set only the sections they have.
 */
package com.fensaren.data.change_schedule.model

/**
 * Payment and order-type sections share one table summary type.
 */
data class GalneZaPrintContentModel(
    val report_number: String? = null,
    val opened_at: String? = null,
    val closed_at: String? = null,
    val duration: String? = null,
    val number_of_shifts: String? = null,
    val closed_by: String? = null,
    val sales_summary: GalneZaSalesSummaryModel? = null,
    val payment_summary: GalneZaTableSummaryModel? = null,
    val order_type_summary: GalneZaTableSummaryModel? = null,
    val cash_drawer_summary: GalneZaCashDrawerSummaryModel? = null,
    val delivery_summary: GalneZaDeliverySummaryModel? = null,
    val tips_summary: GalneZaTipsSummaryModel? = null,
    val staff_summary: GalneZaStaffSummaryModel? = null,
    val gift_card_summary: GalneZaGiftCardSummaryModel? = null,
    val special_case_summary: GalneZaSpecialCaseSummaryModel? = null,
    val device_summary: GalneZaDeviceSummaryModel? = null
)
