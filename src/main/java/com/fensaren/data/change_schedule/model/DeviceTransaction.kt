package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * The unsettled transactions of one payment device.
 */
data class DeviceTransaction(
    @SerializedName("device_id")
    var deviceId: String? = null,
    @SerializedName("device_name")
    var deviceName: String? = null,
    var transactions: List<TransactionItem>? = null,
)

/** The sum of the device's transaction amounts. */
val DeviceTransaction.transactionAmount: Long
    get() = transactions?.sumOf { it.amount } ?: 0L

/** The number of the device's transactions, as text (the form the settlement screens read). */
val DeviceTransaction.transactionCount: String
    get() = (transactions?.sumOf { it.quantity } ?: 0L).toString()
