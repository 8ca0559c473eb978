package com.fensaren.data.crm.model

/**
 * Who receives a delivery order and where.
 */
data class CustomerConsigneeInfoModel(
    var address: CustomerLocation? = null,
    var name: String? = null,
    var phone: String? = null,
    var user_id: String? = null,
)
