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
    // The totals of the list: all unsettled transactions, and those of the device asked for.
    var all_transaction_count: Int? = null,
    var all_transaction_amount: Long? = null,
    var device_total_amount: Long? = null,
)
