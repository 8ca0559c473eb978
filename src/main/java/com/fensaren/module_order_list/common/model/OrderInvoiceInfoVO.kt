/*
 * Pairs an invoice id with its status; both are nullable and default to null.
 */
package com.fensaren.module_order_list.common.model

data class OrderInvoiceInfoVO(
    val id: String? = null,
    val status: String? = null
)
