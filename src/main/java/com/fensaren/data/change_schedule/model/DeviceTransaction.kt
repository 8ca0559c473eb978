package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The unsettled transactions of one payment device.
 */
data class DeviceTransaction(
    @SerializedName("device_id")
    var deviceId: String? = null,
    var transactions: List<TransactionItem>? = null,
)
