/*
 * Gson wrapper holding the nullable merchant object of a shop-info response.
 */
package com.fensaren.module_delivery.grab_food.model

import com.google.gson.annotations.SerializedName

data class ShopInfoModel(
    @SerializedName("merchant") val merchant: MerchantModel?
)
