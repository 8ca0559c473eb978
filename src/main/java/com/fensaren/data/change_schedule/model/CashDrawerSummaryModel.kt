package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The cash drawer of a shift: the starting cash, what came in and went out, and the expected,
 * actual, over and short amounts at the end.
 */
data class CashDrawerSummaryModel(
    @SerializedName("start_cash")
    var startCash: Long = 0L,
    @SerializedName("order_income")
    var orderIncome: Long = 0L,
    @SerializedName("top_up_cash")
    var topUpCash: Long = 0L,
    @SerializedName("pay_in")
    var payIn: Long = 0L,
    @SerializedName("pay_out")
    var payOut: Long = 0L,
    @SerializedName("refund_amount")
    var refundAmount: Long = 0L,
    @SerializedName("expected_cash")
    var expectedCash: Long = 0L,
    @SerializedName("actual_end_cash")
    var actualEndCash: Long = 0L,
    @SerializedName("over_cash")
    var overCash: Long = 0L,
    @SerializedName("short_cash")
    var shortCash: Long = 0L,
)
