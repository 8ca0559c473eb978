/*
 * Holds kitchen receipt settings as Compose state so the UI can edit them, then turns them into a
 * stored KitchenSetting. mapSettingListExtension reads the current values once and appends that
 * snapshot to a list the caller owns. Run it after editing is done.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderPrintChannelSetting
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.export_db.entity.ReceiptSetting

/**
 * Delivery and preparation receipts default to one copy and the remove-dish receipt to zero.
 * printProductScope is a plain var rather than MutableState, so Compose does not observe when it
 * is reassigned.
 */
data class KitchenReceiptModel(
    val receiptDeliveryOrder: MutableState<Int> = mutableStateOf(1),
    val receiptPosOrder: MutableState<Int> = mutableStateOf(1),
    val removeDishReceiptQuantity: MutableState<Int> = mutableStateOf(0),
    var printProductScope: PrintProductScope = PrintProductScope(),
    val showNote: MutableState<Boolean> = mutableStateOf(false),
    val isAllProduct: MutableState<Boolean> = mutableStateOf(true),
    val noteString: MutableState<String> = mutableStateOf(""),
)

fun KitchenReceiptModel.mapSettingListExtension(list: MutableList<KitchenSetting>, printRangeMode: String, printChannelSetting: OrderPrintChannelSetting, legacyPrintOtherDevice: Boolean,
                                                         legacyPrintNotMerchant: Boolean
) {
    /**
     * Each call appends a new entry without checking the list, so two calls produce duplicates.
     * The three counts are keyed by fixed strings inside receipt_setting.
     */
    list.add(
        KitchenSetting(
            note_content = noteString.value,
            note_show_enable = showNote.value,
            print_product_setting = printProductScope,
            receipt_setting = listOf(
                ReceiptSetting("kitchen_delivery", receiptDeliveryOrder.value),
                ReceiptSetting("kitchen_preparation", receiptPosOrder.value),
                ReceiptSetting("kitchen_remove_dish", removeDishReceiptQuantity.value)
            ),
            isPrintOtherDeviceOrder = legacyPrintOtherDevice,
            isPrintNotMerchantPlaceOrder = legacyPrintNotMerchant,
            printRangeMode = printRangeMode,
            printChannelSetting = printChannelSetting
        )
    )
}
