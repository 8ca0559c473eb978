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
     * p1 becomes the order position, p3 the printer and p4 the kitchen setting; p2 is never read.
     */
    override suspend operator fun invoke(p1: Int, p2: String, p3: PrinterEntity, p4: KitchenSetting) {
        // The receipt type comes from the order's platform and delivery method; completion sets
        // the shared flag.
        viewModel.printerRepository.queryContentAndPrint(
            ShopUtil.getShopId(viewModel.shopRepository),
            orderDetail.orderId,
            targetPrint = PrinterHelper.resolveDeliveryReceiptType(
                "order",
                orderDetail.platform,
                orderDetail.deliveryMethod
            ),
            printer = p3,
            orderPosition = p1,
            kitchenSetting = p4,
            isFreePrint = true,
            onComplete = MarkFlagOnComplete(flag),
            formTag = title,
        )
    }

}
