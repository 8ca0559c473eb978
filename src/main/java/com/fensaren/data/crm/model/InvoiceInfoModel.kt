package com.fensaren.data.crm.model

/**
 * The e-invoice state of an order.
 */
data class InvoiceInfoModel(
    var status: String? = null,
)
