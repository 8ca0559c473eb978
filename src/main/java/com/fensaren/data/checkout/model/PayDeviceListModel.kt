package com.fensaren.data.checkout.model

/**
 * The payment devices (terminals) of a pay channel, and whether a pending transaction must be
 * cancelled first.
 */
data class PayDeviceListModel(
    val device_list: List<PayDeviceModel>? = null,
    val is_need_cancel: Boolean? = null,
)

/**
 * One payment device as the server lists it.
 */
data class PayDeviceModel(
    val device_id: String? = null,
    val name: String? = null,
    val isConnect: Boolean? = null,
    val isEnable: Boolean? = null,
    val description: String? = null,
    val model: String? = null,
)
