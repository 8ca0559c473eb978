package com.fensaren.data.crm.model

/**
 * Body of the taxpayer update: the customer's whole taxpayer list.
 */
data class UpdateTaxpayerInfoModel(
    val taxpayer_info_list: List<TaxpayerInfoModel>,
    val user_id: String,
)
