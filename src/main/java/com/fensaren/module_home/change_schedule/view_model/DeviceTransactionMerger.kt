package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.transactionAmount
import com.fensaren.data.change_schedule.model.transactionCount
import com.fensaren.data.checkout.model.PayDeviceListItemModel

/**
 * Each device takes the first transaction whose deviceId matches. With no match, deviceName
 * becomes null, the amount 0 and the count "0".
 */
class DeviceTransactionMerger {
    suspend operator fun invoke(
        devices: List<PayDeviceListItemModel>, transactions: List<DeviceTransaction>
    ): List<PayDeviceListItemModel> = devices.map { model ->
        val transac = transactions.find { it.deviceId == model.device_id }
        model.copy(
            deviceName = transac?.deviceName,
            transactionAmount = transac?.transactionAmount ?: 0L,
            transactionCount = transac?.transactionCount ?: "0"
        )
    }
}
