package com.fensaren.data.crm.model

/**
 * One tax registration number of a taxpayer and its kind (e.g. sst).
 */
data class TaxpayerInfoTrnModel(
    var number: String? = null,
    var type: String? = null,
)
