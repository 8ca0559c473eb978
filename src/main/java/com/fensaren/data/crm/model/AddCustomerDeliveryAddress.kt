package com.fensaren.data.crm.model

import com.google.gson.annotations.SerializedName

/**
 * Body of crm_user/delivery_address/add: the addresses to add to a customer.
 */
data class AddCustomerDeliveryAddress(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("delivery_address")
    val deliveryAddress: List<CustomerDeliveryAddress>,
)
