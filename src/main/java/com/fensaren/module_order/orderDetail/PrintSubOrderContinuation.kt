package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import app.printer.log2.PrinterLog
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref

internal suspend fun printSubOrderContinuation(
    viewModel: OrderDetailViewModel,
    subOrder: SubOrderModel,
    orderDetail: OrderDetailModel,
    printedFlag: Ref.BooleanRef,
    copies: Int,
    printer: String,
    bean: PrinterEntity,
    kitchenSetting: KitchenSetting?
) {
    val shopRepository = viewModel.shopRepository

    // The log runs before printing, as a manual print of copies copies on this printer.
    PrinterLog.sendLog(
        shopId = ShopUtil.getShopId(shopRepository),
        userId = "",
        orderId = subOrder.id,
        paperType = PrinterHelper.instance.toCustomerOrderType(orderDetail.orderType),
        printCount = copies,
        content = "",
        printType = 2,
        printerId = printer
    )

    // The parent order id and the sub-order id both go to the query. printedFlag becomes true only
    // if the print fails (onFailure is invoked).
    viewModel.printerRepository.queryContentAndPrint(
        ShopUtil.getShopId(shopRepository),
        subOrder.parent_order_id.orEmpty(),
        receiptType = PrinterHelper.instance.toCustomerOrderType(orderDetail.orderType),
        subOrderId = subOrder.id,
        printerEntity = bean,
        count = copies, kitchenSetting = kitchenSetting,
        onFailure = MarkFlagOnStringAction(printedFlag)
    )
}
