/*
 * One settlement entry; every field is nullable and defaults to null, so keys the JSON omits stay
 * null.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class SettleItem(
    @SerializedName("err_message")
    val errMessage: String? = null,
    val name: String? = null,
    @SerializedName("settle_amount")
    val settleAmount: Int? = null,
    @SerializedName("settle_count")
    val settleCount: Int? = null,
    @SerializedName("settle_status")
    val settleStatus: String? = null,
    val tpn: String? = null,
    @SerializedName("device_id")
    val deviceId: String? = null
)
