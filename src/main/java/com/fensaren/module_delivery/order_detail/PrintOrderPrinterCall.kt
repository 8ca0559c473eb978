/*
 * Suspend callback that prints one order on a given printer with its kitchen setting. It asks the
 * printer repository to query the order's content and print it. The shop id comes from the shop
 * repository, and the title is passed on as formTag.
 */
package com.fensaren.module_delivery.order_detail

import com.fensaren.module_common.utils.ShopUtil
import app.print3.PrinterHelper
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref

class PrintOrderPrinterCall(
    private val viewModel: DeliveryOrderDetailViewModel,
    private val orderDetail: DeliveryOrderDetailModel,
    private val title: String,
    private val flag: Ref.BooleanRef,
) : suspend (Int, String, PrinterEntity, KitchenSetting) -> Unit {
    /**
     * p2 is never read.
     */
    override suspend operator fun invoke(orderPosition: Int, p2: String, printer: PrinterEntity, kitchenSetting: KitchenSetting) {
        // The receipt type is resolved from the fixed "order" tag plus the order's platform and
        // delivery method, and isFreePrint is always true. onComplete is MarkFlagOnComplete, so
        // whenever the repository calls it, the caller's shared Ref.BooleanRef becomes true.
        viewModel.printerRepository.queryContentAndPrint(
            ShopUtil.getShopId(viewModel.shopRepository),
            orderDetail.orderId,
            targetPrint = PrinterHelper.resolveDeliveryReceiptType(
                "order",
                orderDetail.platform,
                orderDetail.deliveryMethod
            ),
            printer = printer,
            orderPosition = orderPosition,
            kitchenSetting = kitchenSetting,
            isFreePrint = true,
            onComplete = MarkFlagOnComplete(flag),
            formTag = title,
        )
    }

}
