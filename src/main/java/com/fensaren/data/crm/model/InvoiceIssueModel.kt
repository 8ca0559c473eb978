package com.fensaren.data.crm.model

/**
 * Body of an e-invoice issue request for one order.
 */
data class InvoiceIssueModel(
    val taxpayer_info: TaxpayerInfoModel?,
    val order_id: String,
    val order_type: String,
    val shop_id: String,
)
