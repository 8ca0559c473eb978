/*
 * Hands one kitchen print job to the printer repository: invokeWith resolves the shop id first,
 * then calls queryContentAndPrint with the stored order data, and the print callback sets the
 * shared flag to true once it is invoked.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import kotlin.jvm.internal.Ref

/** Looks up the shop id and prints the sub-order's content on the given printer. */
class PrintOrderCoroutine(
    private val orderViewModel: OrderOperationViewModel,
    private val subOrder: SubOrderModel,
    private val elementRef: Ref.ObjectRef<String>,
    private val text1: String,
    private val text2: String,
    private val flag: Ref.BooleanRef
) {
    suspend fun invokeWith(
        count: Int,
        unused: String,
        printer: PrinterEntity,
        kitchenSetting: KitchenSetting
    ) {
        val printerRepo = orderViewModel.printerRepository
        val shopId = ShopUtil.getShopId(orderViewModel.shopRepository)
        var element = elementRef.element
        // subOrderId is read from elementRef at call time, while subOrder only supplies the parent
        // order id; text1 becomes the action and text2 the remark.
        printerRepo.queryContentAndPrint(
            shopId = shopId,
            parentOrderId = subOrder.parent_order_id,
            subOrderId = element,
            action = text1,
            printer = printer,
            count = count,
            kitchenSetting = kitchenSetting,
            printCallback = StringFlagCallback(flag),
            addRemark = text2
        )
    }
}
