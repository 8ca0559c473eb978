package com.fensaren.data.report.model

import com.fensaren.data.checkout.model.CheckoutTaxModel

/**
 * The tax report: the payable taxes, the tax of refunded orders and the total amount.
 */
data class TaxReportModel(
    val payable_taxes: List<CheckoutTaxModel>? = null,
    val refund_order_tax: Long? = null,
    val amount: Long? = null,
)
