package com.fensaren.data.order.model

import com.google.gson.annotations.SerializedName

/**
 * The answer to cancelling an order: the id of the food-back record that the cancel made, which
 * the cancel receipt ("cancel_product") is printed from.
 */
data class OrderCancelResultModel(
    @SerializedName("food_back_record_id")
    val foodBackRecordId: String? = null,
)
