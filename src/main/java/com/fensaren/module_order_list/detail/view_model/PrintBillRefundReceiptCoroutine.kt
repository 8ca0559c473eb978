/*
 * Prints a refund receipt for one record on one printer as a suspend function value. The subtitle
 * is fixed to "refund", and the shop id is read on each call.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref
import com.fensaren.module_common.utils.ShopUtil

internal class PrintBillRefundReceiptCoroutine(
    private val viewModel: OrderOperationViewModel,
    private val title: String,
    private val recordId: String,
    private val flag: Ref.BooleanRef
) : suspend (Int, String, PrinterEntity, KitchenSetting) -> Unit {

    // The string argument is not used when printing the refund receipt.
    override suspend fun invoke(index: Int, strings: String, printer: PrinterEntity, kitchenSetting: KitchenSetting) {
        viewModel.printerRepository.queryContentAndPrint(
            storeId = ShopUtil.getShopId(viewModel.shopRepository),
            name = title,
            subtitle = "refund",
            recordId = recordId,
            printerEntity = printer,
            ipIndex = index,
            kitchenName = kitchenSetting,
            onPrinterSuccess = MarkFlagOnStringAction(flag
        )
        )
    }
}
