/*
 * Order printing options: receipt settings, two legacy print flags defaulting to true, and the
 * newer range mode and channel setting.
 */
package com.fensaren.export_db.entity

data class OrderSetting(
    var receipt_setting: List<ReceiptSetting>? = null,
    // 其他设备订单是否打印。默认true
    val isPrintOtherDeviceOrder: Boolean = true,
    // 非本机下单是否打印。默认true
    val isPrintNotMerchantPlaceOrder: Boolean = true,
    // 订单打印范围模式，例如 this_device_only / other_channels。
    val printRangeMode: String? = null,
    // 渠道打印设置。
    val printChannelSetting: OrderPrintChannelSetting? = null,
)
