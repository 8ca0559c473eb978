/*
 * The sales summary of a shift: net sales, product totals, discounts (order and special), fees,
 * taxes (also per dish tax) and refunds.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class Summary(
    @SerializedName("net_sales")
    var netSales: Long = 0L,
    @SerializedName("discount_amount")
    var discountAmount: Long = 0L,
    var sub_total: Long? = null,
    var dishes_total_excl_tax: Long? = null,
    var round_down_total_amount: Long = 0L,
    var coupon_total_amount: Long? = null,
    var service_fee: SummaryFeeModel? = null,
    var gratuity: Long? = null,
    var additional_costs_amount: Long? = null,
    var temporary_charge_amount: Long = 0L,
    var package_fee: Long? = null,
    var commission_fee_amount: Long? = null,
    var payable_tax: Long? = null,
    var refund_amount_excl_tax: Long? = null,
    var refund_order_tax: Long? = null,
    var taxes: List<SummaryTaxModel>? = null,
    var order_discount_list: List<SummaryOrderDiscountModel>? = null,
    @SerializedName("dishes_total_amount")
    var dishesTotalAmount: Long = 0L,
    @SerializedName("refund_amount")
    var refundAmount: Long = 0L,
    var special_discounts: List<SummaryFeeModel>? = null,
    var dishes_taxes: List<SummaryTaxModel>? = null,
)

/**
 * A fee of the summary and its amount.
 */
data class SummaryFeeModel(
    var name: String? = null,
    var amount: Long? = null,
)

/**
 * One tax of the summary: its name (also with the rate) and the amounts taxed and charged.
 */
data class SummaryTaxModel(
    var name: String? = null,
    var nameWithRate: String? = null,
    var taxable_amount: Long = 0L,
    var amount: Long = 0L,
)

/**
 * One order discount of the summary: its name, the amount it took off and how many orders had it.
 */
data class SummaryOrderDiscountModel(
    var name: String? = null,
    var amount: Long? = null,
    var quantity: Int = 0,
)
