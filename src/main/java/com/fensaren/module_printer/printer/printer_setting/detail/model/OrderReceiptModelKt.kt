package com.fensaren.module_printer.printer.printer_setting.detail.model

import com.fensaren.export_db.entity.ReceiptSetting

/**
 * 扩展函数：将 OrderReceiptModel 映射为 ReceiptSetting 并添加到列表中
 * @receiver OrderReceiptModel，当前的订单收据模型
 * @param list 用于存储映射结果的列表
 */
fun OrderReceiptModel.mapSettingListExtension(list: MutableList<ReceiptSetting>) {
    // Keyed by orderReceipt.name, so renaming that constant changes the stored key.
    list.add(ReceiptSetting(orderReceipt.name, count.value))
}
