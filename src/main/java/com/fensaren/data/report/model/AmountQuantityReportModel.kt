package com.fensaren.data.report.model

/**
 * A sales report (categories, products, extra needings, extra options): its rows and totals.
 */
data class AmountQuantityReportModel(
    val items: List<AmountQuantityReportItemModel>? = null,
    val amount: Long? = null,
    val quantity: Int? = null,
)

/**
 * One row of an AmountQuantityReportModel; a product row carries its sub-products in sub_list.
 */
data class AmountQuantityReportItemModel(
    val name: String? = null,
    val amount: Long? = null,
    val quantity: Int? = null,
    val sub_list: List<AmountQuantityReportItemModel>? = null,
)
