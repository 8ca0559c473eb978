package com.fensaren.data.report.model

/**
 * The sales overview of the self-operated orders; absent fields are not printed.
 */
data class ReportV3SalesOverviewModel(
    val paid_orders_quantity: Int? = null,
    val total_paid: Long? = null,
    val payable_tax_total: Long? = null,
    val total_refund: Long? = null,
    val actual_sales: Long? = null,
    val refunded_orders_quantity: Int? = null,
    val tips_total: Long? = null,
)
