/*
 * Carries one settlement record, grouping shift identifiers with nested time, amount, quantity,
 * discount, cash and custom-text models.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, shift_id_list and eod_number default to null; the other properties must be passed even
 * when null, and Gson fills customTexts from the custom_texts key.
 */
data class GalneZaModel(
    val id: String? = null,
    val shift_id_list: List<String>? = null,
    val eod_number: String? = null,
    val shop_id: String?,
    val creator_id: String?,
    val creator: String?,
    val times: GalneZaTimeModel?,
    val amount_summary: GalneZaAmountModel?,
    val quantity_summary: GalneZaQuantityModel?,
    val shift_list: List<ShiftInfoItemModel>?,
    val duration: Long?,
    val order_discount_list: List<ShiftOrderDiscountStatistics>?,
    val report_number: String?,
    val cash_summary: EndOfDayCashSummaryModel?,
    @SerializedName("custom_texts")
    val customTexts: List<CustomTexts>?
)
