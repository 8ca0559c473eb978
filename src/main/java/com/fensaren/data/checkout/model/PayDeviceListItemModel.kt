/*
 * One payment device the user can pick: the device, whether it is connected and enabled, and the
 * platform and method it was listed for.
 */
package com.fensaren.data.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class PayDeviceListItemModel(
    val device_id: String? = null,
    val is_need_cancel: Boolean? = null,
    val name: String? = null,
    val isConnect: Boolean? = null,
    val isEnable: Boolean? = null,
    val description: String? = null,
    val model: String? = null,
    val platform: String? = null,
    val method: String? = null,
    // Local: the device's unsettled transactions of the settlement page (ShiftViewModel fills
    // them from the shift's device transactions), not serialized.
    @Transient
    var deviceName: String? = null,
    @Transient
    var transactionAmount: Long? = null,
    @Transient
    var transactionCount: String? = null,
) {
    val requestPlatform: String?
        get() = platform

    // Local settlement state of the device on the shift screens, not serialized.
    @Transient
    var isCheck: MutableState<Boolean> = mutableStateOf(false)
    // Local: the device this tablet's payment terminal configuration already uses (the add
    // terminal page lists it as configured), not serialized.
    @Transient
    var inUse: Boolean = false
}

/**
 * The name shown for the device: its name with the device id, or the device id alone.
 */
fun PayDeviceListItemModel.getSelectDeviceName(): String {
    val id = device_id.orEmpty()
    return if (!name.isNullOrEmpty()) "$name($id)" else id
}

val PayDeviceListItemModel.selectDeviceName: String
    @JvmName("selectDeviceNameOf")
    get() = getSelectDeviceName()
