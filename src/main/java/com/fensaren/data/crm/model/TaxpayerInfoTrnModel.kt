package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * One tax registration number of a taxpayer and its kind (e.g. sst).
 */
data class TaxpayerInfoTrnModel(
    var number: String? = null,
    var type: String? = null,
) : Serializable
