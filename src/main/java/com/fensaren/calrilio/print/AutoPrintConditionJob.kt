/*
 * Adapts an auto-print condition and receipt model to printByCondition by passing their names as
 * the order source and print key.
 */
package com.fensaren.calrilio.print

import com.fensaren.data.printer.print.bluetooth.model.AutoPrintCondition
import com.fensaren.data.printer.print.bluetooth.model.PrintReceiptEnableModel
import com.fensaren.export_db.entity.CustomData

/**
 * showPrintError is forwarded unchanged, including null.
 */
fun AutoPrintViewModel.AutoPrintConditionJob(
    condition: AutoPrintCondition,
    receiptModel: PrintReceiptEnableModel,
    data: CustomData,
    showPrintError: Boolean?
) {
    printByCondition(
        orderSource = condition.name,
        printKey = receiptModel.name,
        data = data,
        showPrintError = showPrintError
    )
}
