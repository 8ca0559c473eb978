package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting

/**
 * No kitchen setting is passed here, and receiptSetting only supplies the copy count.
 */
suspend fun AutoPrintViewModel.ShopPrintTask(
    receiptSetting: ReceiptSetting,
    orderSource: String,
    printKey: String,
    printerEntity: PrinterEntity,
    data: CustomData
) {
    // Unlike the kitchen path, order_id also fills orderNumber, errors go to PrintErrorLogger, and
    // the task id is never suffixed.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId(shopRepository),
        orderId = data.order_id,
        orderNumber = data.order_id,
        orderSource = orderSource,
        printKey = printKey,
        merchantExtendId = data.extend_id,
        printerEntity = printerEntity,
        count = receiptSetting.count,
        shouldPrint = PrinterHelper.shouldPrintReceipt(
            data,
            orderSource,
            printKey
        ),
        onPrintError = PrintErrorLogger,
        taskId = data.taskId,
        addPrintWorkTimestamp = data.addPrintWorkTimestamp
    )
}
