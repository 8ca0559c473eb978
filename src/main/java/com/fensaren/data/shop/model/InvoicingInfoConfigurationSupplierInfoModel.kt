package com.fensaren.data.shop.model

/**
 * The supplier named on invoices.
 */
data class InvoicingInfoConfigurationSupplierInfoModel(
    val name: String? = null,
)
