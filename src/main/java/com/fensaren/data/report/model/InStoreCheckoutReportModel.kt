/*
 * Groups sale and refund lines with Long totals; every property is nullable and has no default.
 */
package com.fensaren.data.report.model

data class InStoreCheckoutReportModel(
    val items: List<InStoreCheckoutReportItemModel>?,
    val refund_items: List<InStoreCheckoutReportItemModel>?,
    val net_sales_total: Long?,
    val receive_total: Long?,
    val refund_total: Long?,
    val payable_tax_total: Long?
)
