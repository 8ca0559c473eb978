package com.fensaren.data.report.model

/**
 * The fee summary (v1) of the completed in-store orders.
 */
data class InStoreCompletedOrderSummaryModel(
    val product_sales_amount: Long? = null,
    val extra_needing_sales_amount: Long? = null,
    val special_discount_list: List<InStoreCompletedOrderFeeModel>? = null,
    val discount_amount: Long? = null,
    val dishes_taxes: List<InStoreCompletedOrderFeeModel>? = null,
    val service_fee: Long? = null,
    val package_fee: Long? = null,
    val delivery_fee: Long? = null,
    val additional_costs_list: List<InStoreCompletedOrderFeeModel>? = null,
    val temporary_charge_amount: Long? = null,
    val coupon_amount: Long? = null,
    val online_tips_amount: Long? = null,
    val round_down_amount: Long? = null,
    val paid_amount: Long? = null,
    val refunded_amount: Long? = null,
    val payable_tax_total: Long? = null,
    val net_sales_amount: Long? = null,
    val paid_quantity: Int? = null,
    val refunded_quantity: Int? = null,
)

/**
 * A named amount of the v1 fee summary: a special discount, a dish tax or an additional cost.
 */
data class InStoreCompletedOrderFeeModel(
    val name: String = "",
    val amount: Long = 0L,
)
