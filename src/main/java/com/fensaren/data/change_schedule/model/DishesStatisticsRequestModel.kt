package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * A query for the dishes of a shift: the shop, the shift and paid or refunded ones.
 */
data class DishesStatisticsRequestModel(
    @SerializedName("shop_id")
    var shopId: String = "",
    @SerializedName("shift_id")
    var shiftId: String = "",
    // paid / refunded
    var status: String? = null,
)
