/*
 * Prints one checkout record on one printer as a suspend function value. Each call can target a
 * different printer and IP index. It passes the stored title, subtitle and checkout record id,
 * with the current shop id, to the printer repository.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref
import com.fensaren.module_common.utils.ShopUtil

internal class PrintAllCheckoutRecordCoroutine(
    private val viewModel: OrderOperationViewModel,
    private val record: PayRecord,
    private val title: String,
    private val subtitle: String,
    private val flag: Ref.BooleanRef
) : suspend (Int, String, PrinterEntity, KitchenSetting) -> Unit {

    // The string argument is not used when printing the checkout record.
    override suspend fun invoke(index: Int, strings: String, printer: PrinterEntity, kitchenSetting: KitchenSetting) {
        // A success callback sets the shared Ref.BooleanRef to true, and the caller sees this
        // through the same reference. Nothing here resets the flag, so once set it stays true
        // across later calls.
        viewModel.printerRepository.queryContentAndPrint(
            storeId = ShopUtil.getShopId(viewModel.shopRepository),
            name = title,
            subtitle = subtitle,
            recordId = record.checkout_record_id,
            printerEntity = printer,
            ipIndex = index,
            kitchenName = kitchenSetting,
            onPrinterSuccess = { flag.element = true }
        )
    }
}
