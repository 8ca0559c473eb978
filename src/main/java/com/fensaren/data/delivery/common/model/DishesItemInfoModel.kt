/*
 * Carries the dish item list, which may be null, with an integer total.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

data class DishesItemInfoModel(
    @SerializedName("items")
    val items: List<DishesItemInfoItemModel>?,
    @SerializedName("total")
    val total: Int,
)
