/*
 * Gathers every section of a shift print into one immutable object. Each section is its own
 * nullable model that defaults to null, so a caller can build the content with only the sections
 * it has and must null-check each one before printing it.
 */
package com.fensaren.data.change_schedule.model

data class ShiftPrintContentModel(
    val shift_info: ShiftPrintInfoModel? = null,
    val sales_summary: GalneZaSalesSummaryModel? = null,
    val payment_summary: GalneZaTableSummaryModel? = null,
    val order_type_summary: GalneZaTableSummaryModel? = null,
    val cash_drawer_summary: GalneZaCashDrawerSummaryModel? = null,
    val delivery_summary: GalneZaDeliverySummaryModel? = null,
    val tips_summary: GalneZaTipsSummaryModel? = null,
    val credit_card_tips_settlement: ShiftCreditCardTipsSettlementModel? = null,
    val staff_summary: GalneZaStaffSummaryModel? = null,
    val gift_card_summary: GalneZaGiftCardSummaryModel? = null,
    val special_case_summary: GalneZaSpecialCaseSummaryModel? = null,
    val credit_card_record: ShiftPrintCreditCardRecordModel? = null,
    val device_summary: GalneZaDeviceSummaryModel? = null,
)
