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

fun OrderReceiptModel.mapSettingListExtension(list: MutableList<ReceiptSetting>) {
    /**
     * The paper type is orderReceipt.name and the count is read when this is called, so a count
     * of 2 stores count 2.
     */
    list.add(ReceiptSetting(paper_type = orderReceipt.name, count = count.value))
}
