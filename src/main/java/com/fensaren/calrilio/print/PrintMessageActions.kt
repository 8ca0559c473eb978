/*
 * What the auto-print view model does with a print message (AppWebSocketManager.printerPrint, taken
 * in through PrintTaskFilter and InternalMessagePrintCoroutine): a task's state goes to the back
 * office, labels go to the tag printers, and receipts and kitchen tickets are queued on every
 * receipt printer whose settings print them (PrintCoroutine).
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.utils.ShopUtil

/** Records the message's task under status at the back office; nothing is printed. */
suspend fun AutoPrintViewModel.setTaskStatus(data: CustomData, status: String) {
    printWork(data, status)
}

/**
 * Records the message's task under status at the back office; printing follows only when the
 * result is a success.
 */
suspend fun AutoPrintViewModel.printWork(data: CustomData, status: String): Result<Any> {
    return printerRepository.syncPrintTaskStatus(ShopUtil.resolveShopId(shopRepository), status, data.taskId.orEmpty())
}

/** Prints the labels of the message's order on the tag printers. */
suspend fun AutoPrintViewModel.printLabel(data: CustomData) {
    printDispatcher.printLabel(data, false, null)
}

/**
 * Queues the message's receipt on every receipt printer: the print condition picks the paper type
 * together with the receipt type (see PrinterHelper.resolvePrintType).
 */
suspend fun AutoPrintViewModel.updatePrintState(data: CustomData, showPrintError: Boolean) {
    PrintCoroutine(data.print_condition.orEmpty(), data.receiptType.orEmpty(), data, this).print()
}
