/*
 * Gson-mapped customer record; phone, name and user_id are all non-null strings.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class CustomerModel(
    @SerializedName("phone") val phone: String,
    @SerializedName("name") val name: String,
    @SerializedName("user_id") val userId: String
)
