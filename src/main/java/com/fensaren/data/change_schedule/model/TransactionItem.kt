/*
 * Describes one transaction record parsed by Gson, with each property bound to the JSON key in its
 * annotation.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Only settlementMethod is declared nullable, yet with no defaults Gson can still leave other
 * properties null when keys are missing.
 */
data class TransactionItem(
    @SerializedName("third_party_platform")
    val thirdPartyPlatform: String,
    @SerializedName("third_party_method")
    val thirdPartyMethod: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("amount")
    val amount: Long,
    @SerializedName("quantity")
    val quantity: Long,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName("create_at")
    val createAt: Long,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("settlement_method")
    val settlementMethod: String?
)
