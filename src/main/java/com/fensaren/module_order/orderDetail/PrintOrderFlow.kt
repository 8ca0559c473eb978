/*
 * Runs a manual print of one order in two steps: it sends a print log first, then has the printer
 * repository fetch the receipt content and print it. Both steps take the shop id from the shop
 * repository and map the order type to a customer receipt type in the same way, so the log and the
 * print refer to the same shop, order and receipt type.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import app.printer.log2.PrinterLog
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity

internal class PrintOrderFlow(
    private val viewModel: OrderDetailViewModel,
    private val orderDetail: OrderDetailModel
) {
    suspend operator fun invoke(
        printCount: Int,
        printerId: String,
        printerEntity: PrinterEntity,
        kitchenSetting: KitchenSetting?
    ) {
        // The log is sent before printing, always as a success of a manual print, so it never
        // reflects the print result.
        PrinterLog.sendLog(
            ShopUtil.getShopId(viewModel.shopRepository),
            "",
            orderDetail.orderId,
            PrinterHelper.instance.toCustomerOrderType(orderDetail.orderType),
            printCount,
            content = "",
            printType = 2,
            printerId = printerId
        )

        // The printCount sent in the log is the same count passed here, and kitchenSetting is
        // forwarded as given, including null.
        viewModel.printerRepository.queryContentAndPrint(
            shopId = ShopUtil.getShopId(viewModel.shopRepository),
            orderId = orderDetail.orderId,
            receiptType = PrinterHelper.instance.toCustomerOrderType(orderDetail.orderType),
            printerEntity = printerEntity,
            count = printCount,
            kitchenSetting = kitchenSetting
        )
    }
}
