package com.fensaren.data.crm.model

/**
 * The customer printed on an Israeli invoice.
 */
data class IsraelInvoiceCreateCustomerModel(
    val name: String? = null,
    val id_number: String? = null,
    val email: String? = null,
    val phone: String? = null,
)
