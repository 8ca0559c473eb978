package com.fensaren.data.shop.model

/**
 * What may be invoiced: whether invoicing is on, by QR code, by the customer, and for orders of
 * delivery platforms.
 */
data class EInvoiceSettingConfigurationModel(
    val enable: Boolean? = null,
    val qr_code_invoicing: Boolean? = null,
    val self_service_invoicing: Boolean? = null,
    val support_invoicing_for_delivery_platform_order: Boolean? = null,
)
