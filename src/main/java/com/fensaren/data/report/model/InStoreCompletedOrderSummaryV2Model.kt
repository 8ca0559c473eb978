package com.fensaren.data.report.model

/**
 * The fee summary (v2) of the completed in-store orders.
 */
data class InStoreCompletedOrderSummaryV2Model(
    val product_total_pre_tax: Long? = null,
    val extra_needing_total_pre_tax: Long? = null,
    val special_discount: Long? = null,
    val vat_exempt_sales: Long? = null,
    val discount: Long? = null,
    val coupon: Long? = null,
    val service_fee: Long? = null,
    val additional_costs: Long? = null,
    val temporary_charge: Long? = null,
    val package_fee: Long? = null,
    val delivery_fee: Long? = null,
    val tax: Long? = null,
    val online_tips_amount: Long? = null,
    val gratuity: Long? = null,
    val commission_fee: Long? = null,
    val round_down: Long? = null,
    val cash_voucher: Long? = null,
    val total_paid: Long? = null,
    val total_refund: Long? = null,
    val total_tax: Long? = null,
    val actual_sales: Long? = null,
    val paid_quantity: Int? = null,
    val refunded_quantity: Int? = null,
)
