/*
 * E-invoicing of the shop as the app keeps it: the platform (e.g. green_invoice for Israel), what
 * may be invoiced, and the supplier details the invoices carry.
 */
package com.fensaren.data.shop.model

data class EInvoiceSettingModel(
    val platform: String? = null,
    val invoicing_configuration: EInvoiceSettingConfigurationModel? = null,
    val invoicing_info_configuration: InvoicingInfoConfigurationModel? = null,
)

/**
 * True when the supplier details that invoices need are filled in.
 */
fun EInvoiceSettingModel.isSetupInvoicingInfoConfiguration(): Boolean =
    !invoicing_info_configuration?.supplier_info?.name.isNullOrEmpty()

fun EInvoiceSettingModel.isIsraelInvoice(): Boolean = platform == "green_invoice"
