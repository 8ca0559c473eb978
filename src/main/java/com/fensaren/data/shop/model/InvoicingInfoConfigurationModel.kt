package com.fensaren.data.shop.model

/**
 * The details invoices carry: the supplier.
 */
data class InvoicingInfoConfigurationModel(
    val supplier_info: InvoicingInfoConfigurationSupplierInfoModel? = null,
)
