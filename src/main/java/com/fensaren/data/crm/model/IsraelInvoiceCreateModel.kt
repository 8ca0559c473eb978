package com.fensaren.data.crm.model

/**
 * Body of an Israeli invoice create request.
 */
data class IsraelInvoiceCreateModel(
    val checkout_record_id: String,
    val order_id: String,
    val type: String,
    val customer: IsraelInvoiceCreateCustomerModel?,
)
