/*
 * Pairs an OrderReceipt with an editable print count, defaulting to one copy, and flattens the
 * pair into a ReceiptSetting.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.printer.constant.OrderReceipt
import com.fensaren.export_db.entity.ReceiptSetting

data class OrderReceiptModel(val orderReceipt: OrderReceipt, val count: MutableState<Int> = mutableStateOf(1))

/**
 * 扩展函数：将 OrderReceiptModel 映射为 ReceiptSetting 并添加到列表中
 * @receiver OrderReceiptModel，当前的订单收据模型
 * @param list 用于存储映射结果的列表
 */
fun OrderReceiptModel.mapSettingListExtension(list: MutableList<ReceiptSetting>) {
    /**
     * The paper type is orderReceipt.name and the count is read when this is called, so a count
     * of 2 stores count 2.
     */
    // Keyed by orderReceipt.name, so renaming that constant changes the stored key.
    list.add(ReceiptSetting(paper_type = orderReceipt.name, count = count.value))
}
