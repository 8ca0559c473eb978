/*
 * Kitchen printing options: the note, which products print, the receipts with their copy counts,
 * two legacy print flags defaulting to true, and the newer range mode and channel setting.
 */
package com.fensaren.export_db.entity

data class KitchenSetting(
    var note_content: String = "",
    var note_show_enable: Boolean = false,
    var print_product_setting: PrintProductScope = PrintProductScope(),
    var receipt_setting: List<ReceiptSetting>? = null,
    // 其他设备订单是否打印。默认true
    val isPrintOtherDeviceOrder: Boolean = true,
    // 非本机下单是否打印。默认true
    val isPrintNotMerchantPlaceOrder: Boolean = true,
    val printRangeMode: String? = null,
    val printChannelSetting: OrderPrintChannelSetting? = null,
)
