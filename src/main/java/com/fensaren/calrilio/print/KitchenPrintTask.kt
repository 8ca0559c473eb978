/*
 * Sends one kitchen print job for an order to a given printer, deriving a task id and forwarding
 * the order, receipt and kitchen settings to queryContentAndPrint.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting

suspend fun AutoPrintViewModel.KitchenPrintTask(
    printerEntity: PrinterEntity,
    setting_size: Int,
    index: Int,
    receiptSetting: ReceiptSetting,
    orderSource: String,
    printKey: String,
    kitchenSetting: KitchenSetting,
    data: CustomData
) {
    // With several kitchen settings each copy gets its own task id
    val taskId = if (printerEntity.print_setting.kitchen_setting_list!!.size <= 1 && setting_size <= 0) {
        // Only a printer with at most one kitchen setting and a non-positive setting_size keeps
        // the order's own task id; kitchen_setting_list must be non-null, since !! throws
        // otherwise.
        data.taskId
    } else {
        // Example: taskId "T1", index 2 and setting_size 3 give "T1_2_3".
        data.taskId + "_" + index + "_" + setting_size
    }
    // isThirdDelivery is true only when sub_type is exactly "thirdparty_sync", and null order or
    // extend ids are sent as empty strings.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId(shopRepository),
        orderId = data.order_id.orEmpty(),
        receiptType = orderSource,
        printCondition = printKey,
        extendId = data.extend_id.orEmpty(),
        printerEntity = printerEntity,
        count = receiptSetting.count,
        kitchenSetting = kitchenSetting,
        is_delivery = PrinterHelper.shouldPrintReceipt(
            data,
            orderSource,
            printKey
        ),
        taskId = taskId,
        addPrintWorkTime = data.addPrintWorkTimestamp,
        isThirdDelivery = data.sub_type == "thirdparty_sync"
    )
}
