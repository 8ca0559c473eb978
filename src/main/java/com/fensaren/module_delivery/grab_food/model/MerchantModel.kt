/*
 * Gson-mapped merchant record; JSON keys cePhone and ID fill renamed, nullable properties.
 */
package com.fensaren.module_delivery.grab_food.model

import com.google.gson.annotations.SerializedName

data class MerchantModel(
    @SerializedName("cePhone")
    val servicePhone: String? = "",
    @SerializedName("ID")
    val merchantId: String? = "",
    val name: String? = ""
)
