package com.fensaren.data.crm.model

/**
 * Body of crm_user/delivery_address/update: the customer's whole address list.
 */
data class UpdateCustomerDeliveryAddress(
    val user_id: String,
    val delivery_address: List<CustomerDeliveryAddress>,
)
