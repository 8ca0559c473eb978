package com.fensaren.module_table.view_model

import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.print.PrintLineFactory
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_table.R

internal class PrintTemporaryCodeCoroutine(
    private val viewModel: TableViewModel,
    private val tableId: String,
    private val tableCode: String,
    private val tableNo: String,
) : suspend (Int, String, PrinterEntity, KitchenSetting) -> Unit {
    override suspend fun invoke(
        copies: Int,
        codeType: String,
        printer: PrinterEntity,
        kitchenSetting: KitchenSetting,
    ) {
        // If the temporary code query fails or gives null, nothing is printed and no message is
        // shown.
        viewModel.tableRepository
            .queryTemporaryCode(tableId, tableCode, ShopUtil.getShopId(viewModel.shopRepository)).getOrNull()?.also { mapModel ->
                val printerRepository = viewModel.printerRepository
                // The template is fetched for this shop by the fixed key "temporary_table_code" on
                // every print.
                printerRepository.queryReceiptsTemplateDetail(
                    ShopUtil.getShopId(viewModel.shopRepository),
                    "temporary_table_code",
                )
                    .onSuccess { templateModel ->
                        ToastUtil.showSuccess(R.string.printer_printing)
                        // Prints a single data entry, with tableNo passed as the product name and
                        // no other orders included.
                        PrintLineFactory.parseAndPrint(
                            printerRepository = printerRepository,
                            printCopies = copies,
                            otherOrders = emptyMap(),
                            templateModel = templateModel,
                            printer = printer,
                            kitchenSetting = kitchenSetting,
                            printDataModels = listOf(mapModel),
                            productName = tableNo,
                        )
                    }
                    .onFailure {
                        ToastUtil.showNetworkError()
                    }
            }
    }
}
