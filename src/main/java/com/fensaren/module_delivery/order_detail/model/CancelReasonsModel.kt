/*
 * Gson wrapper for the cancelReasons list; the list itself may be null.
 */
package com.fensaren.module_delivery.order_detail.model

import com.google.gson.annotations.SerializedName

data class CancelReasonsModel(
    @SerializedName("cancelReasons")
    val cancelReasons: List<CancelReasonModel>?
)
