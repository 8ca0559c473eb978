package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * What the invoice screens are opened with: the order to invoice and the shop's invoice platform.
 */
data class InvoiceRequestModel(
    val order_id: String? = null,
    val order_type: String? = null,
    val checkout_record_id: String? = null,
    val customer_id: String? = null,
    val status: String? = null,
    val platform: String? = null,
    val isSetupInvoicingInfoConfiguration: Boolean? = null,
) : Serializable
