/*
 * Gson model for one cancellation reason: a numeric code and its text, both nullable.
 */
package com.fensaren.module_delivery.order_detail.model

import com.google.gson.annotations.SerializedName

data class CancelReasonModel(
    @SerializedName("cancelCode")
    val cancelCode: Int?,
    @SerializedName("cancelReason")
    val cancelReason: String?
)
