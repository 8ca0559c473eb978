package com.fensaren.data.crm.model

/**
 * One past order of a CRM customer.
 */
data class CustomerOrderModel(
    var order_id: String? = null,
    var order_type: String? = null,
    var order_amount: Long? = null,
    var visit_date: Long? = null,
)
