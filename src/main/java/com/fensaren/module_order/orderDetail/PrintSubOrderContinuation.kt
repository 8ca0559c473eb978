package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import app.printer.log2.PrinterLog
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref

private suspend fun printSubOrderContinuation(
    viewModel: OrderDetailViewModel,
    subOrder: SubOrderModel,
    orderDetail: OrderDetailModel,
    printedFlag: Ref.BooleanRef,
    copies2: Int,
    printer: String,
    bean: PrinterEntity,
    kotchenSet: KitchenSetting
) {
    val shopRepository = viewModel.shopRepository

    // The log runs before printing. copies2 goes into totalPrice, and currentTime is zero.
    PrinterLog.sendLog(
        shopId = ShopUtil.getShopId(shopRepository),
        printInfo = "",
        orderId = subOrder.id,
        orderType = PrinterHelper.instance.toCustomerOrderType(orderDetail.orderType),
        totalPrice = copies2,
        exitMsg = "",
        currentTime = 0,
        printerName = printer
    )

    // The parent order id and the sub-order id both go to the query. printedFlag becomes true only
    // if setPrinting2 is invoked.
    viewModel.printerRepository.queryContentAndPrint(
        ShopUtil.getShopId(shopRepository),
        subOrder.parent_order_id,
        orderType = PrinterHelper.instance.toCustomerOrderType(orderDetail.orderType),
        subOrderId = subOrder.id,
        printer = bean,
        copies = copies2, kitchenSetting = kotchenSet,
        setPrinting2 = MarkFlagOnStringAction(printedFlag)
    )
}
