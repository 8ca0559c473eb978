package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * What the supplier (brand) manages for its shops: whether meal preparation is on ("on"/"off").
 */
data class ShopSupplierManageModel(
    @SerializedName("meal_prepare_status")
    val mealPrepareStatus: String? = null,
)
