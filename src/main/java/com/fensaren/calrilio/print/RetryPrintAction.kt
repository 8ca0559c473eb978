/*
 * Sends one "print" report through ErrorReporter for an auto retry print that succeeded, but only
 * while the launching coroutine is still active (it is cancelled along with the retry's scope);
 * otherwise nothing happens. The report gathers order, task and
 * timing fields from the CustomData, the printer entity and the receipt count.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import app.print3.PrinterHelper
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import reporting.ErrorReporter

/** Records a successful retry print in the log once the print check passes. */
suspend fun retryPrintAction(
    data: CustomData,
    receiptType: String,
    printerEntity: PrinterEntity,
    receiptSetting: ReceiptSetting,
) {
    if (currentCoroutineContext().isActive) {
        // is_delivery is computed by PrinterHelper from the same data, receipt type and print
        // condition that are sent alongside it.
        ErrorReporter.report("print", mapOf<String, Any?>(
            "func" to "retryHandlePrint",
            "printType" to "auto",
            "phase" to "success",
            "orderId" to data.order_id,
            "receiptType" to receiptType,
            "printCondition" to data.print_condition,
            "printerEntity" to printerEntity,
            "extendId" to data.extend_id,
            "count" to receiptSetting.count,
            "is_delivery" to PrinterHelper.shouldPrintReceipt(data, receiptType, data.print_condition.orEmpty()),
            "taskId" to data.taskId,
            "addPrintWorkTime" to data.addPrintWorkTimestamp,
        ))
    }
}
