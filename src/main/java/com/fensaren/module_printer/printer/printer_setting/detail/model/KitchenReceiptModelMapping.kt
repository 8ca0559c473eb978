/*
 * Reads the current values of a KitchenReceiptModel, builds one KitchenSetting from them, and
 * appends it to the caller's list.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_common.printer.PaperType

/**
 * 扩展函数用于将 KitchenReceiptModel 映射为 KitchenSetting 并添加到列表中
 * @receiver KitchenReceiptModel 厨房收据模型
 * @param list 用于存储映射后的 KitchenSetting 列表
 */
fun KitchenReceiptModel.mapSettingListExtension(list: MutableList<KitchenSetting>) {
    val note = noteString.value
    val isShowNote = showNote.value
    // Three receipt entries, in the order delivery, preparation, removed-dish; only the
    // removed-dish key comes from a PaperType enum name.
    val receiptList = listOf(
        ReceiptSetting("kitchen_delivery", receiptDeliveryOrder.value),
        ReceiptSetting("kitchen_preparation", receiptPosOrder.value),
        ReceiptSetting(PaperType.kitchen_remove_dish.name, removeDishReceiptQuantity.value),
    )
    // Passed as it stands, unlike the other fields, which are read through value.
    val printProductScope = printProductScope
    list.add(
        KitchenSetting(
            note,
            isShowNote,
            printProductScope,
            receiptList
        )
    )
}
