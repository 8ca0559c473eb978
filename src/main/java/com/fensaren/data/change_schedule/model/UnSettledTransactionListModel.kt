package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The settled or unsettled transactions of a time window: [items] one row per transaction and
 * [deviceItems] the same transactions grouped by payment device.
 */
data class UnSettledTransactionListModel(
    var items: List<UnSettledTransactionModel>? = null,
    @SerializedName("device_items")
    var deviceItems: List<DeviceTransaction>? = null,
)
