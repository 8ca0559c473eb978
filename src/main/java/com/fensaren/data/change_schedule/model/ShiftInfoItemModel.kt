/*
 * One shift of the shop: who opened it and when, whether it is closed, and what it took in (cash
 * drawer, payments, refunds, tips, PAX card checkouts, the sales summary and transactions).
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class ShiftInfoItemModel(
    var id: String = "",
    var creator: String? = null,
    @SerializedName("creator_id")
    var creatorId: String? = null,
    var role: String? = null,
    @SerializedName("start_time")
    var startTime: Long? = null,
    @SerializedName("end_time")
    var endTime: Long? = null,
    @SerializedName("shift_duration")
    var shiftDuration: Long? = null,
    // The getter takes another JVM name so that is_end() below can stand.
    @get:JvmName("getIsEnd")
    var is_end: Boolean = false,
    var tips: ShiftTipsListModel? = null,
    @SerializedName("cash_drawer_summary")
    var cashDrawerSummary: CashDrawerSummaryModel? = null,
    var summary: Summary? = null,
    @SerializedName("pay_amount_info")
    var payAmountInfo: List<PayAmountInfo>? = null,
    @SerializedName("refund_info")
    var refundInfo: List<RefundInfo>? = null,
    var pax_checkout_summary: PaxCheckoutSummaryModel? = null,
    var pax_checkout_card_infos: List<PaxCheckoutCardInfoModel>? = null,
    var transaction: Transaction? = null,
    /** The fee version the shift's summary was made with (see isFeeV2). */
    var version: String? = null,
) {
    fun is_end(): Boolean = is_end
}

/** The summary's fee version: "v2" keeps fees and taxes apart (the fee v2 summary layout). */
fun ShiftInfoItemModel?.isFeeV2(): Boolean = this?.version == "v2"

