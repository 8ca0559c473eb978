/*
 * Prints a temporary table code receipt. It first fetches the print content for the table code and
 * codes, then loads the shop's template named temporary_table_code and renders that content on the
 * chosen printer. The class is itself a suspend function with the same four parameters as
 * PrintOrderFlow's invoke, so it can be passed wherever such a print callback is expected.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.print.PrintLineFactory
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_order.R

internal class PrintTemporaryCodeFlow(
    private val viewModel: OrderDetailViewModel,
    private val tableCode: String,
    private val codes: String
) : suspend (Int, String, PrinterEntity, KitchenSetting?) -> Unit {
    override suspend operator fun invoke(
        printCount: Int,
        printerId: String,
        printerEntity: PrinterEntity,
        kitchenSetting: KitchenSetting?
    ) {
        val resultCode = viewModel.tableRepository.queryTemporaryCodePrintContent(tableCode, codes, ShopUtil.getShopId(viewModel.shopRepository))
        // A failed code lookup shows the error toast and returns with no print.
        resultCode.onFailure {
            ToastUtil.showFailure()
            return
        }
        // getOrThrow cannot throw here, because the failure branch above has already returned.
        val mapCode = resultCode.getOrThrow()
        val resultTemplateModel = viewModel.printerRepository.queryReceiptsTemplateDetail(ShopUtil.getShopId(viewModel.shopRepository),
            "temporary_table_code")

        // The success toast is shown before printing starts, so it only means the template loaded.
        resultTemplateModel.onSuccess { template ->
            ToastUtil.showSuccess(R.string.printer_printing)
            // The fetched code content is passed as the only element of a list, alongside an empty
            // map.
            PrintLineFactory.parseAndPrint(
                viewModel.printerRepository,
                printCount,
                emptyMap(),
                template,
                printerEntity,
                kitchenSetting,
                listOf(mapCode)
            )
        }

        resultTemplateModel.onFailure {
            // A template lookup failure shows the error toast.
            ToastUtil.showFailure()
        }
    }
}
