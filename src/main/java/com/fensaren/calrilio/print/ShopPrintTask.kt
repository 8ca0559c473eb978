/*
 * Sends a shop receipt for an order to a printer through queryContentAndPrint, copying ids, copy
 * count and print work timestamp from the order data.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting

/**
 * No kitchenSetting or isThirdDelivery is passed, and null order or extend ids become empty
 * strings; the delivery flag comes from PrinterHelper.shouldPrintReceipt on the same order source
 * and print key.
 */
suspend fun AutoPrintViewModel.ShopPrintTask(
    receiptSetting: ReceiptSetting,
    orderSource: String,
    printKey: String,
    printerEntity: PrinterEntity,
    data: CustomData
) {
    // Unlike the kitchen path, errors go to PrintErrorLogger, and the task id is never suffixed.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId(shopRepository),
        orderId = data.order_id.orEmpty(),
        receiptType = orderSource,
        printCondition = printKey,
        extendId = data.extend_id.orEmpty(),
        printerEntity = printerEntity,
        count = receiptSetting.count,
        is_delivery = PrinterHelper.shouldPrintReceipt(
            data,
            orderSource,
            printKey
        ),
        onFailure = PrintErrorLogger,
        taskId = data.taskId,
        addPrintWorkTime = data.addPrintWorkTimestamp
    )
}
